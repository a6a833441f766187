/*
 * Stand-in for the clinic's transfer server (the hospital pharmacy's back office), which can't be
 * had here. It answers the app's REST paths from a JSON data file and from each request: depots,
 * quittances of a period, their lines summed into the pick list, the pharmacy's stock lots, and a
 * posted transfer, which it records. Dates in the data file are days counted from today.
 * Start: java clinicserver.ClinicServer [port] [data file] (the README gives the Maven command).
 */
package clinicserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ClinicServer {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final HttpServer server;
    private final JsonObject data;
    private final Set<String> tokens = new HashSet<>();
    private final Gson gson = new Gson();

    public ClinicServer(int port, String json) throws IOException {
        data = JsonParser.parseString(json).getAsJsonObject();
        // Days counted from today become epoch milliseconds of that day's midnight.
        data.addProperty("du", day(data.get("du").getAsInt()));
        for (JsonElement depot : data.getAsJsonArray("depots"))
            if (depot.getAsJsonObject().has("dateInventaire"))
                depot.getAsJsonObject().addProperty("dateInventaire", day(depot.getAsJsonObject().get("dateInventaire").getAsInt()));
        for (JsonElement quittance : data.getAsJsonArray("quittances"))
            quittance.getAsJsonObject().addProperty("dateBon", day(quittance.getAsJsonObject().get("dateBon").getAsInt()));
        for (JsonElement article : data.getAsJsonArray("articles"))
            for (JsonElement lot : article.getAsJsonObject().getAsJsonArray("lots"))
                lot.getAsJsonObject().addProperty("datePeremption", day(lot.getAsJsonObject().get("datePeremption").getAsInt()));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/transfert/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : "stubs/server/data.json";
        new ClinicServer(port, new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        System.out.println("Clinic server stand-in on http://127.0.0.1:" + port + " with " + file);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static long day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static long parseDay(String ddMMyyyy) {
        return LocalDate.parse(ddMMyyyy, DAY).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.computeIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), k -> new ArrayList<>())
                        .add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        try {
            if (path.equals("/transfert/login")) {
                login(exchange, first(query, "username"), first(query, "password"));
            } else if (!tokens.contains(exchange.getRequestHeaders().getFirst("x-auth-token"))) {
                error(exchange, 401, "accès refusé");
            } else if (path.equals("/transfert/api/InitAjout")) {
                JsonObject init = new JsonObject();
                init.addProperty("numbon", data.get("numbon").getAsString());
                init.addProperty("date", System.currentTimeMillis());
                init.add("du", data.get("du"));
                init.addProperty("au", System.currentTimeMillis());
                send(exchange, 200, init.toString());
            } else if (path.equals("/transfert/api/Depot")) {
                JsonArray depots = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("depots")) {
                    JsonObject depot = element.getAsJsonObject().deepCopy();
                    depot.remove("dateInventaire");
                    depots.add(depot);
                }
                send(exchange, 200, depots.toString());
            } else if (path.equals("/transfert/api/last-inventory-date")) {
                JsonObject depot = depot(first(query, "codeDepot"));
                send(exchange, 200, depot != null && depot.has("dateInventaire") ? depot.get("dateInventaire").getAsString() : "");
            } else if (path.equals("/transfert/api/listeQuittance")) {
                listeQuittance(exchange, parseDay(first(query, "du")), parseDay(first(query, "au")), first(query, "codeDepot"));
            } else if (path.startsWith("/transfert/api/detailQuittance/")) {
                detailQuittance(exchange, path.substring("/transfert/api/detailQuittance/".length()));
            } else if (path.equals("/transfert/api/listRecup")) {
                listRecup(exchange, query.getOrDefault("listNumbon", new ArrayList<>()), first(query, "codDep"));
            } else if (path.equals("/transfert/api/articles")) {
                send(exchange, 200, lots(null, first(query, "codeDepot")).toString());
            } else if (path.startsWith("/transfert/api/articles/")) {
                send(exchange, 200, lots(path.substring("/transfert/api/articles/".length()), first(query, "codeDepot")).toString());
            } else if (path.equals("/transfert/api/date")) {
                send(exchange, 200, String.valueOf(System.currentTimeMillis()));
            } else if (path.equals("/transfert/api/transfert") && exchange.getRequestMethod().equals("POST")) {
                transfert(exchange, JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject());
            } else {
                error(exchange, 404, "chemin inconnu");
            }
        } catch (RuntimeException e) {
            error(exchange, 409, "requête invalide : " + e.getMessage());
        }
    }

    private void login(HttpExchange exchange, String username, String password) throws IOException {
        for (JsonElement user : data.getAsJsonArray("users"))
            if (user.getAsJsonObject().get("username").getAsString().equals(username)
                    && user.getAsJsonObject().get("password").getAsString().equals(password)) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                send(exchange, 200, token);
                return;
            }
        error(exchange, 401, "accès refusé");
    }

    private void listeQuittance(HttpExchange exchange, long du, long au, String codeDepot) throws IOException {
        JsonArray list = new JsonArray();
        long end = au + 24L * 3600 * 1000;
        for (JsonElement element : data.getAsJsonArray("quittances")) {
            JsonObject quittance = element.getAsJsonObject();
            long dateBon = quittance.get("dateBon").getAsLong();
            if (quittance.get("coddep").getAsString().equals(codeDepot) && dateBon >= du && dateBon < end && !quittance.has("transfert"))
                list.add(quittance(quittance));
        }
        send(exchange, 200, list.toString());
    }

    /** A quittance as the app reads it: its amount and quantity are summed from its lines. */
    private JsonObject quittance(JsonObject source) {
        JsonObject quittance = source.deepCopy();
        quittance.remove("lignes");
        double mntbon = 0;
        long qteCom = 0;
        for (JsonElement ligne : source.getAsJsonArray("lignes")) {
            int quantite = ligne.getAsJsonObject().get("quantite").getAsInt();
            mntbon += quantite * article(ligne.getAsJsonObject().get("codArt").getAsString()).get("prix").getAsDouble();
            qteCom += quantite;
        }
        quittance.addProperty("mntbon", mntbon);
        quittance.addProperty("qteCom", qteCom);
        quittance.addProperty("desDep", depot(source.get("coddep").getAsString()).get("desDep").getAsString());
        quittance.addProperty("satisfait", false);
        return quittance;
    }

    private void detailQuittance(HttpExchange exchange, String numBon) throws IOException {
        JsonObject quittance = quittance(numBon);
        if (quittance == null) {
            error(exchange, 409, "la quittance " + numBon + " n'existe pas");
            return;
        }
        JsonArray lines = new JsonArray();
        for (JsonElement element : quittance.getAsJsonArray("lignes")) {
            JsonObject ligne = element.getAsJsonObject();
            JsonObject detail = new JsonObject();
            detail.addProperty("codArt", ligne.get("codArt").getAsString());
            detail.addProperty("desArt", article(ligne.get("codArt").getAsString()).get("designation").getAsString());
            detail.addProperty("qteCom", ligne.get("quantite").getAsInt());
            detail.addProperty("quantite", ligne.get("quantite").getAsInt());
            detail.addProperty("qteRestant", ligne.get("qteRestant").getAsInt());
            lines.add(detail);
        }
        send(exchange, 200, lines.toString());
    }

    /** One row per article of the quittances' lines, with what is still to deliver summed. */
    private void listRecup(HttpExchange exchange, List<String> numBons, String codDep) throws IOException {
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (String numBon : numBons) {
            JsonObject quittance = quittance(numBon);
            if (quittance == null || quittance.has("transfert") || !quittance.get("coddep").getAsString().equals(codDep))
                continue;
            for (JsonElement element : quittance.getAsJsonArray("lignes")) {
                JsonObject ligne = element.getAsJsonObject();
                JsonObject article = article(ligne.get("codArt").getAsString());
                JsonObject row = rows.computeIfAbsent(article.get("code").getAsString(), code -> {
                    JsonObject recuperation = new JsonObject();
                    recuperation.addProperty("codArt", code);
                    recuperation.addProperty("ansCodArt", article.has("ansCodArt") ? article.get("ansCodArt").getAsString() : "");
                    recuperation.addProperty("desArt", article.get("designation").getAsString());
                    recuperation.addProperty("prix", article.get("prix").getAsDouble());
                    recuperation.addProperty("perissable", article.get("perissable").getAsBoolean());
                    recuperation.addProperty("qte", 0);
                    recuperation.addProperty("qteARecup", 0);
                    recuperation.addProperty("avoir", 0);
                    recuperation.add("details", new JsonArray());
                    return recuperation;
                });
                row.addProperty("qteARecup", row.get("qteARecup").getAsInt() + ligne.get("qteRestant").getAsInt());
                row.addProperty("avoir", row.get("avoir").getAsInt() + (ligne.has("avoir") ? ligne.get("avoir").getAsInt() : 0));
            }
        }
        for (JsonObject row : rows.values()) {
            // The pharmacy can give what its lots hold, expired lots of a perishable article aside.
            int stock = 0;
            JsonObject article = article(row.get("codArt").getAsString());
            for (JsonElement lot : article.getAsJsonArray("lots"))
                if (!article.get("perissable").getAsBoolean() || lot.getAsJsonObject().get("datePeremption").getAsLong() >= day(0))
                    stock += lot.getAsJsonObject().get("quantite").getAsInt();
            row.addProperty("qteDispARecup", Math.min(stock, row.get("qteARecup").getAsInt()));
        }
        send(exchange, 200, gson.toJson(rows.values()));
    }

    /** The pharmacy depot's stock lots, of one article (those holding stock, earliest expiry first) or of all. */
    private JsonArray lots(String code, String codeDepot) {
        List<JsonObject> lots = new ArrayList<>();
        if (data.get("pharmacie").getAsString().equals(codeDepot))
            for (JsonElement element : data.getAsJsonArray("articles")) {
                JsonObject article = element.getAsJsonObject();
                if (code != null && !article.get("code").getAsString().equals(code))
                    continue;
                for (JsonElement lot : article.getAsJsonArray("lots")) {
                    if (code != null && lot.getAsJsonObject().get("quantite").getAsInt() <= 0)
                        continue;
                    JsonObject line = new JsonObject();
                    line.addProperty("code", article.get("code").getAsString());
                    line.addProperty("designation", article.get("designation").getAsString());
                    line.addProperty("perissable", article.get("perissable").getAsBoolean());
                    line.add("datePeremption", lot.getAsJsonObject().get("datePeremption"));
                    line.add("quantite", lot.getAsJsonObject().get("quantite"));
                    lots.add(line);
                }
            }
        lots.sort((a, b) -> Long.compare(a.get("datePeremption").getAsLong(), b.get("datePeremption").getAsLong()));
        JsonArray array = new JsonArray();
        lots.forEach(array::add);
        return array;
    }

    private void transfert(HttpExchange exchange, JsonObject post) throws IOException {
        String numbon = data.get("numbon").getAsString();
        if (!numbon.equals(post.get("numTransfert").getAsString())) {
            error(exchange, 409, "le numéro de transfert attendu est " + numbon);
            return;
        }
        for (JsonElement numBon : post.getAsJsonArray("listNumbon")) {
            JsonObject quittance = quittance(numBon.getAsString());
            if (quittance == null || quittance.has("transfert")) {
                error(exchange, 409, "la quittance " + numBon.getAsString() + " est déjà transférée ou n'existe pas");
                return;
            }
        }
        for (JsonElement numBon : post.getAsJsonArray("listNumbon"))
            quittance(numBon.getAsString()).addProperty("transfert", numbon);
        for (JsonElement element : post.getAsJsonArray("articles")) {
            JsonObject line = element.getAsJsonObject();
            JsonArray lots = article(line.get("code").getAsString()).getAsJsonArray("lots");
            int reste = line.get("quantite").getAsInt();
            // The lot of the posted expiry date gives first, then the others, earliest first.
            List<JsonObject> order = new ArrayList<>();
            lots.forEach(lot -> order.add(lot.getAsJsonObject()));
            long date = line.get("datePeremption").getAsLong();
            order.sort(Comparator.comparingLong(lot -> lot.get("datePeremption").getAsLong() == date ? Long.MIN_VALUE : lot.get("datePeremption").getAsLong()));
            for (JsonObject lot : order) {
                int taken = Math.min(reste, lot.get("quantite").getAsInt());
                lot.addProperty("quantite", lot.get("quantite").getAsInt() - taken);
                reste -= taken;
            }
        }
        String next = String.valueOf(Long.parseLong(numbon) + 1);
        data.addProperty("numbon", "0".repeat(Math.max(0, numbon.length() - next.length())) + next);
        data.add("du", post.get("au"));
        send(exchange, 200, "");
    }

    private JsonObject depot(String codDep) {
        for (JsonElement depot : data.getAsJsonArray("depots"))
            if (depot.getAsJsonObject().get("codDep").getAsString().equals(codDep))
                return depot.getAsJsonObject();
        return null;
    }

    private JsonObject quittance(String numBon) {
        for (JsonElement quittance : data.getAsJsonArray("quittances"))
            if (quittance.getAsJsonObject().get("numBon").getAsString().equals(numBon))
                return quittance.getAsJsonObject();
        return null;
    }

    private JsonObject article(String code) {
        for (JsonElement article : data.getAsJsonArray("articles"))
            if (article.getAsJsonObject().get("code").getAsString().equals(code))
                return article.getAsJsonObject();
        throw new IllegalArgumentException("article " + code + " inconnu");
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null ? "" : values.get(0);
    }

    /** An error as the app reads it: {"description": "..."}. */
    private void error(HttpExchange exchange, int status, String description) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("description", description);
        send(exchange, status, body.toString());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") || body.startsWith("[") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
