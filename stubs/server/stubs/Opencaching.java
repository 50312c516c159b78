// Stand-in for opencaching.pl's OKAPI (/okapi/services/...): caches/search/nearest, caches/search/all,
// users/by_username, caches/geocaches and caches/geocache, answered from stubs/data/opencaching.pl/okapi.json
// (its consumer keys and caches, each cache with OKAPI's fields; a user is a cache owner). Searches find
// Available caches unless a status is asked for; name takes the wildcards * and _, case-insensitive. As OKAPI:
// an unknown consumer key gives 401, an unknown user or cache code (geocache) 400 with a JSON "error" body,
// geocaches gives null for an unknown code. Other paths (the cache images) are files of the data folder.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Opencaching implements Serwer.Obsluga {
    static final String DOMYSLNE_POLA = "code|name|location|type|status";

    public boolean obsluz(HttpExchange ex) throws IOException {
        String sciezka = ex.getRequestURI().getPath();
        if (!sciezka.startsWith("/okapi/services/")) return false;
        Map<String, String> p = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String para : q.split("&")) {
            int i = para.indexOf('=');
            if (i > 0) p.put(para.substring(0, i), URLDecoder.decode(para.substring(i + 1), StandardCharsets.UTF_8));
        }
        try {
            JSONObject dane = new JSONObject(new String(Files.readAllBytes(new File(Serwer.DANE, "opencaching.pl/okapi.json").toPath()), StandardCharsets.UTF_8));
            JSONArray klucze = dane.getJSONArray("consumer_keys");
            boolean znany = false;
            for (int i = 0; i < klucze.length(); i++) znany |= klucze.getString(i).equals(p.get("consumer_key"));
            if (!znany) {
                blad(ex, 401, "Invalid consumer key.", null, "invalid_oauth_request", "invalid_consumer");
                return true;
            }
            JSONArray skrzynki = dane.getJSONArray("caches");
            String statusy = "|" + p.getOrDefault("status", "Available") + "|";   // searches: Available unless asked
            Object wynik;
            switch (sciezka.substring("/okapi/services/".length())) {
                case "caches/search/nearest": {
                    String[] c = p.get("center").split("\\|");
                    double szer = Double.parseDouble(c[0]), dl = Double.parseDouble(c[1]), promien = Double.parseDouble(p.get("radius"));
                    Map<JSONObject, Double> odl = new HashMap<>();
                    for (int i = 0; i < skrzynki.length(); i++) {
                        double d = odleglosc(skrzynki.getJSONObject(i), szer, dl);
                        if (d <= promien && statusy.contains("|" + skrzynki.getJSONObject(i).getString("status") + "|")) odl.put(skrzynki.getJSONObject(i), d);
                    }
                    List<JSONObject> w = new ArrayList<>(odl.keySet());
                    w.sort((a, b) -> Double.compare(odl.get(a), odl.get(b)));
                    wynik = wyniki(w);
                    break;
                }
                case "caches/search/all": {
                    String nazwa = p.getOrDefault("name", ""), wlasciciele = "|" + p.getOrDefault("owner_uuid", "") + "|";
                    String wzor = "(?iu)" + ("\\Q" + nazwa + "\\E").replace("*", "\\E.*\\Q").replace("_", "\\E.\\Q");
                    List<JSONObject> w = new ArrayList<>();
                    for (int i = 0; i < skrzynki.length(); i++) {
                        JSONObject s = skrzynki.getJSONObject(i);
                        if (statusy.contains("|" + s.getString("status") + "|") && (nazwa.isEmpty() || s.getString("name").matches(wzor))
                                && (wlasciciele.equals("||") || wlasciciele.contains("|" + s.getJSONObject("owner").getString("uuid") + "|")))
                            w.add(s);
                    }
                    wynik = wyniki(w);
                    break;
                }
                case "users/by_username": {
                    wynik = null;
                    for (int i = 0; i < skrzynki.length() && wynik == null; i++) {
                        JSONObject o = skrzynki.getJSONObject(i).getJSONObject("owner");
                        if (o.getString("username").equals(p.get("username"))) wynik = pola(o, p.getOrDefault("fields", "uuid"));
                    }
                    if (wynik == null) {
                        blad(ex, 400, "There is no user by this username.", "username", "bad_request", "invalid_parameter");
                        return true;
                    }
                    break;
                }
                case "caches/geocaches": {
                    JSONObject w = new JSONObject();
                    for (String kod : p.get("cache_codes").split("\\|")) {
                        JSONObject s = skrzynka(skrzynki, kod);
                        w.put(kod, s == null ? JSONObject.NULL : pola(s, p.getOrDefault("fields", DOMYSLNE_POLA)));
                    }
                    wynik = w;
                    break;
                }
                case "caches/geocache": {
                    JSONObject s = skrzynka(skrzynki, p.get("cache_code"));
                    if (s == null) {
                        blad(ex, 400, "This cache does not exist.", "cache_code", "bad_request", "invalid_parameter");
                        return true;
                    }
                    wynik = pola(s, p.getOrDefault("fields", DOMYSLNE_POLA));
                    break;
                }
                default:
                    return false;
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            Serwer.odpowiedz(ex, 200, wynik.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            blad(ex, 400, "Bad request: " + e.getMessage(), null, "bad_request");
        }
        return true;
    }

    static double odleglosc(JSONObject s, double szer, double dl) throws JSONException {
        String[] l = s.getString("location").split("\\|");
        double f1 = Math.toRadians(szer), f2 = Math.toRadians(Double.parseDouble(l[0]));
        double a = Math.pow(Math.sin((f2 - f1) / 2), 2)
                + Math.cos(f1) * Math.cos(f2) * Math.pow(Math.sin(Math.toRadians(Double.parseDouble(l[1]) - dl) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    static JSONObject wyniki(List<JSONObject> skrzynki) throws JSONException {
        JSONArray kody = new JSONArray();
        for (JSONObject s : skrzynki) kody.put(s.getString("code"));
        // The reply always has more set to false and neither limit nor offset is read, so every
        // match comes back at once, whereas OKAPI pages its search results (100 by default) and
        // sets more when further matches remain.
        return new JSONObject().put("results", kody).put("more", false);
    }

    static JSONObject skrzynka(JSONArray skrzynki, String kod) throws JSONException {
        for (int i = 0; i < skrzynki.length(); i++)
            if (skrzynki.getJSONObject(i).getString("code").equals(kod)) return skrzynki.getJSONObject(i);
        return null;
    }

    /** The requested fields of o, in the order asked for. */
    static JSONObject pola(JSONObject o, String pola) throws JSONException {
        JSONObject w = new JSONObject();
        // A field that the stored cache or owner lacks is left out of the reply, because org.json
        // drops a key put with a null value; OKAPI instead rejects an unknown field name with a
        // 400 error.
        for (String pole : pola.split("\\|")) w.put(pole, o.opt(pole));
        return w;
    }

    static void blad(HttpExchange ex, int kod, String opis, String parametr, String... powody) throws IOException {
        try {
            JSONObject b = new JSONObject().put("developer_message", opis).put("reason_stack", new JSONArray(List.of(powody))).put("status", kod);
            if (parametr != null) b.put("parameter", parametr).put("whats_wrong_about_it", opis);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            Serwer.odpowiedz(ex, kod, new JSONObject().put("error", b).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
