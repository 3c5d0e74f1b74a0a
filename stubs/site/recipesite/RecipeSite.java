// Stand-in for the recipe site that the app reads, which can't be reached from here: a small HTTP server that
// builds each page, per request, from stubs/site/recipes.txt, in the markup that the app's parsers read. The app keeps
// its own site address; start() points this JVM's http.proxyHost/http.proxyPort at the server, which answers each
// request by its path. Every picture is stubs/site/placeholder.png.
package recipesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class RecipeSite {
    /** Recipes on one page of a category. */
    static final int PAGE = 3;
    static final Pattern LIST = Pattern.compile("/list/([^/]+)/(?:(\\d+)/)?");
    static final Pattern RECIPE = Pattern.compile("/recipes/([^/]+)\\.html");

    /** Starts the site on a free port of this machine and points the JVM's HTTP proxy setting at it. */
    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", RecipeSite::answer);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "text/html; charset=utf-8";
        int code = 200;
        if (path.endsWith(".png")) {
            body = Files.readAllBytes(Paths.get("stubs/site/placeholder.png"));
            type = "image/png";
        } else {
            String html = page(path, "http://" + exchange.getRequestHeaders().getFirst("Host"));
            if (html == null) {
                code = 404;
                html = "<html><title>Нет страницы</title></html>";
            }
            body = html.getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static String page(String path, String host) throws IOException {
        List<String[]> data = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/site/recipes.txt"), UTF_8))
            if (!line.isEmpty() && !line.startsWith("#"))
                data.add(line.split("\\|", -1));
        Matcher list = LIST.matcher(path);
        Matcher recipe = RECIPE.matcher(path);
        if (path.equals("/"))
            return home(data, host);
        if (list.matches())
            return list(data, host, list.group(1), list.group(2) == null ? 1 : Integer.parseInt(list.group(2)));
        if (recipe.matches())
            return recipe(data, host, recipe.group(1));
        return null;
    }

    static String home(List<String[]> data, String host) {
        StringBuilder html = new StringBuilder("<html><head><title>Рецепты на Повар.ру</title></head><body>\n");
        for (String[] category : rows(data, "category", 0, null))
            html.append("<div class=\"category\"><a href=\"/list/").append(category[1]).append("/\"><img src=\"")
                    .append(host).append("/img/").append(category[1]).append(".png\"><span class=\"title\">")
                    .append(category[2]).append("</span><span class=\"count\">")
                    .append(recipesOf(data, category[1]).size()).append("</span></a></div>\n");
        return html.append("</body></html>").toString();
    }

    /** A category's or a sub-category's page: its title, the sub-categories of its category and its recipes. */
    static String list(List<String[]> data, String host, String path, int number) {
        String[] category = find(data, "category", path);
        String[] sub = find(data, "sub", path);
        if (category == null && sub == null)
            return null;
        StringBuilder html = new StringBuilder("<html><head><title>")
                .append(category != null ? category[2] : sub[3]).append(" на Повар.ру</title></head><body>\n");
        List<String[]> subs = rows(data, "sub", 1, category != null ? path : sub[1]);
        if (!subs.isEmpty()) {
            html.append("<ul class=\"list-unstyled\">\n");
            for (String[] s : subs)
                html.append("<li><a href=\"/list/").append(s[2]).append("/\">").append(s[3]).append("</a></li>\n");
            html.append("</ul>\n");
        }
        List<String[]> recipes = recipesOf(data, path);
        int from = (number - 1) * PAGE;
        if (from < recipes.size()) {
            html.append("<div class=\"listRecipe clearfix\">\n");
            for (String[] r : recipes.subList(from, Math.min(from + PAGE, recipes.size())))
                html.append("<a href=\"/recipes/").append(r[1]).append(".html\"><img src=\"").append(host)
                        .append("/img/").append(r[1]).append(".png\"><span><i class=\"pFont b3\"></i> ").append(r[4])
                        .append("</span><span class=\"title\">").append(r[3]).append("</span></a>\n");
            html.append("</div>\n<!-- the menu -->\n");
        }
        return html.append("</body></html>").toString();
    }

    static String recipe(List<String[]> data, String host, String path) {
        String[] r = find(data, "recipe", path);
        if (r == null)
            return null;
        StringBuilder html = new StringBuilder("<html><head><title>").append(r[3]).append(" на Повар.ру</title></head><body>\n")
                .append("<div class=\"recipeImg recipeImgShadow\"><img src=\"").append(host).append("/img/").append(path).append(".png\"></div>\n")
                .append("<h1 class=\"text-center\">").append(r[3]).append("</h1>\n<p>").append(r[6]).append("</p>\n")
                .append(r[4].isEmpty() ? "" : "<div><i class=\"pFont b3\"></i> " + r[4] + "</div>\n")
                .append("<div><span class=\"pull-right\">количество порций ").append(r[5]).append("</span></div>\n")
                .append("<ul class=\"list-unstyled ingredients\">\n");
        for (String[] i : rows(data, "ingredient", 1, path))
            html.append("<li>").append(i[2]).append(" <span class=\"cnt\">").append(i[3].replace(" ", "&nbsp;")).append("</span></li>\n");
        html.append("</ul>\n");
        List<String[]> steps = rows(data, "step", 1, path);
        if (!steps.isEmpty()) {
            html.append("<div class=\"rcpStep\">\n");
            for (String[] s : steps) {
                html.append("<h3 class=\"text-center\">").append(s[2]).append("</h3>");
                if (!s[3].isEmpty())
                    html.append("<img src=\"").append(host).append("/img/").append(s[3]).append(".png\">");
                html.append("<p>").append(s[4]).append("</p>\n");
            }
            html.append("</div>\n");
        }
        for (String[] l : rows(data, "long", 1, path))
            html.append("<h2>Описание приготовления:</h2>\n<p>").append(l[2]).append("</p>\n");
        List<String[]> comments = rows(data, "comment", 1, path);
        if (!comments.isEmpty()) {
            html.append("<div class=\"comments\"><div class=\"rcpComments\">\n");
            for (String[] c : comments)
                html.append("<div class=\"msg\">").append(c[2]).append("</div>\n");
            html.append("</div><div class=\"afterComments\"></div></div>\n");
        }
        for (String[] v : rows(data, "video", 1, path))
            html.append("<div class=\"videoContainer\"><iframe src=\"").append(host).append("/embed/").append(v[2]).append("\"></iframe></div>\n");
        return html.append("<div id=\"footer\"></div></body></html>").toString();
    }

    /** The recipes of a category, with those of its sub-categories, or of a sub-category. */
    static List<String[]> recipesOf(List<String[]> data, String path) {
        List<String> places = new ArrayList<>();
        places.add(path);
        for (String[] s : rows(data, "sub", 1, path))
            places.add(s[2]);
        List<String[]> recipes = new ArrayList<>();
        for (String[] r : rows(data, "recipe", 0, null))
            if (places.contains(r[2]))
                recipes.add(r);
        return recipes;
    }

    /** The rows of a kind whose field equals the value; every row of the kind when the value is null. */
    static List<String[]> rows(List<String[]> data, String kind, int field, String value) {
        List<String[]> found = new ArrayList<>();
        for (String[] row : data)
            if (row[0].equals(kind) && (value == null || row[field].equals(value)))
                found.add(row);
        return found;
    }

    static String[] find(List<String[]> data, String kind, String path) {
        List<String[]> found = rows(data, kind, kind.equals("sub") ? 2 : 1, path);
        return found.isEmpty() ? null : found.get(0);
    }
}
