/*
 * The data store of the league backend stand-in (see LeagueBackend). It loads the league from
 * stubs/backend/data/league.json and computes every answer from it: the lists of the add-team
 * flow, schedules, results, standings and leaders from the games and player stats, balances from
 * the account movements. Writes (players, photos, subscriptions, messages, sessions) change it, so
 * later reads show them.
 */
package leaguebackend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class LeagueStore {

    /** Where a team stands: its league, module, tournament, division and group. */
    static class Team {
        JSONObject league, module, torneo, division, grupo, team;

        int id() {
            return team.optInt("id");
        }

        String name() {
            return team.optString("nombre");
        }
    }

    /** One team's record in a set of games. */
    static class Record {
        Team team;
        int jj, jg, je, jp, gf, gc, pts, eg, ep;
        String racha = "";

        int dif() {
            return gf - gc;
        }
    }

    private final JSONArray leagues;
    private final JSONArray games;
    private final List<JSONObject> players = new ArrayList<>();
    private final JSONArray captains;
    private final JSONObject movements;
    private final File imageDir;
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final List<Map<String, String>> subscriptions = new ArrayList<>();
    private final List<Map<String, String>> messages = new ArrayList<>();
    private final List<String> log = new ArrayList<>();

    LeagueStore(String json, File imageDir) throws JSONException {
        JSONObject data = new JSONObject(json);
        leagues = data.getJSONArray("leagues");
        games = data.getJSONArray("juegos");
        JSONArray ps = data.getJSONArray("jugadores");
        for (int i = 0; i < ps.length(); i++) {
            players.add(ps.getJSONObject(i));
        }
        captains = data.getJSONArray("capitanes");
        movements = data.getJSONObject("movimientos");
        this.imageDir = imageDir;
    }

    // ---------------------------------------------------------------- lookups

    private static List<JSONObject> list(JSONObject o, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = o.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optJSONObject(i));
        }
        return out;
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.optJSONObject(i));
        }
        return out;
    }

    /** The league whose key, or one of whose module tokens, is the given token. */
    synchronized JSONObject league(String token) {
        for (JSONObject l : list(leagues)) {
            if (l.optString("key").equals(token)) {
                return l;
            }
            for (JSONObject m : list(l, "modules")) {
                if (m.optString("token").equals(token)) {
                    return l;
                }
            }
        }
        return null;
    }

    /** The module of a token; a league key with a single module stands for that module. */
    private JSONObject module(String token) {
        JSONObject l = league(token);
        if (l == null) {
            return null;
        }
        List<JSONObject> modules = list(l, "modules");
        for (JSONObject m : modules) {
            if (m.optString("token").equals(token)) {
                return m;
            }
        }
        return modules.size() == 1 ? modules.get(0) : null;
    }

    private List<Team> teams(JSONObject league) {
        List<Team> out = new ArrayList<>();
        for (JSONObject m : list(league, "modules")) {
            for (JSONObject t : list(m, "torneos")) {
                for (JSONObject d : list(t, "divisiones")) {
                    for (JSONObject g : list(d, "grupos")) {
                        for (JSONObject e : list(g, "equipos")) {
                            Team team = new Team();
                            team.league = league;
                            team.module = m;
                            team.torneo = t;
                            team.division = d;
                            team.grupo = g;
                            team.team = e;
                            out.add(team);
                        }
                    }
                }
            }
        }
        return out;
    }

    /** The team with this id in the token's league, or null. */
    private Team team(String token, int eid) {
        JSONObject l = league(token);
        if (l != null) {
            for (Team t : teams(l)) {
                if (t.id() == eid) {
                    return t;
                }
            }
        }
        return null;
    }

    private Team teamAnywhere(int eid) {
        for (JSONObject l : list(leagues)) {
            for (Team t : teams(l)) {
                if (t.id() == eid) {
                    return t;
                }
            }
        }
        return null;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- get.json.asp

    LeagueBackend.Response get(LeagueBackend.Request r) throws JSONException {
        String tkn = r.param("tkn");
        switch (toInt(r.param("tr"))) {
            case 1:
                return ok(liga(tkn));
            case 8: {
                JSONArray out = new JSONArray();
                JSONObject l = league(tkn);
                for (JSONObject m : l == null ? new ArrayList<JSONObject>() : list(l, "modules")) {
                    out.put(new JSONObject().put("Nombre", m.optString("nombre")).put("dts", l.optString("dts")).put("token", m.optString("token")));
                }
                return ok(out);
            }
            case 2: {
                JSONArray out = new JSONArray();
                JSONObject m = module(tkn);
                for (JSONObject t : m == null ? new ArrayList<JSONObject>() : list(m, "torneos")) {
                    out.put(new JSONObject().put("nomTorneo", t.optString("nombre")).put("TorneoID", t.optInt("id")));
                }
                return ok(new JSONObject().put("lista-torneos", out));
            }
            case 3: {
                JSONArray out = new JSONArray();
                JSONObject t = torneo(module(tkn), toInt(r.param("tor")));
                for (JSONObject d : t == null ? new ArrayList<JSONObject>() : list(t, "divisiones")) {
                    out.put(new JSONObject().put("nomDivision", d.optString("nombre")).put("DivisionID", d.optInt("id")));
                }
                return ok(new JSONObject().put("lista-divisiones", out));
            }
            case 4: {
                JSONArray out = new JSONArray();
                JSONObject t = torneo(module(tkn), toInt(r.param("tor")));
                for (JSONObject d : t == null ? new ArrayList<JSONObject>() : list(t, "divisiones")) {
                    if (d.optInt("id") != toInt(r.param("div"))) {
                        continue;
                    }
                    for (JSONObject g : list(d, "grupos")) {
                        for (JSONObject e : list(g, "equipos")) {
                            out.put(new JSONObject().put("nomEquipo", e.optString("nombre")).put("nomGrupo", g.optString("nombre")).put("EquipoID", e.optInt("id")));
                        }
                    }
                }
                return ok(new JSONObject().put("lista-equipos", out));
            }
            case 5:
            case 6: {
                Team t = team(tkn, toInt(r.param("eid")));
                return ok(t == null ? new JSONObject().put("Estatus", 0) : teamInfo(t));
            }
            case 7: {
                JSONArray out = new JSONArray();
                JSONObject m = module(tkn);
                for (JSONObject g : m == null ? new ArrayList<JSONObject>() : list(m, "croquis")) {
                    out.put(g);
                }
                return ok(new JSONObject().put("croquis", out));
            }
            default:
                return LeagueBackend.Response.json(404, "{}");
        }
    }

    private JSONObject liga(String key) throws JSONException {
        JSONObject l = null;
        for (JSONObject candidate : list(leagues)) {
            if (candidate.optString("key").equals(key)) {
                l = candidate;
            }
        }
        JSONObject d = new JSONObject();
        if (l == null) {
            d.put("Nombre", "").put("Estatus", 0).put("dts", "").put("url-liga", "").put("multi-modulo", 0).put("Error", "Clave de liga no encontrada.");
        } else {
            d.put("Nombre", l.optString("nombre")).put("Estatus", l.optInt("estatus", 1)).put("dts", l.optString("dts"))
                    .put("url-liga", l.optString("url")).put("multi-modulo", list(l, "modules").size() > 1 ? 1 : 0).put("Error", l.optString("error"));
        }
        return new JSONObject().put("datos-liga", d);
    }

    private static JSONObject torneo(JSONObject module, int id) {
        for (JSONObject t : module == null ? new ArrayList<JSONObject>() : list(module, "torneos")) {
            if (t.optInt("id") == id) {
                return t;
            }
        }
        return null;
    }

    private static JSONObject teamInfo(Team t) throws JSONException {
        return new JSONObject().put("Estatus", 1).put("nomEquipo", t.name()).put("dts", t.league.optString("dts"))
                .put("nombre", t.module.optString("nombre")).put("url-liga", t.league.optString("url"))
                .put("nomGrupo", t.grupo.optString("nombre")).put("nomDivision", t.division.optString("nombre"))
                .put("divisionid", t.division.optInt("id")).put("nomTorneo", t.torneo.optString("nombre")).put("torneoid", t.torneo.optInt("id"))
                .put("tipo-deporte", t.module.optString("deporte")).put("nombre-deporte", t.module.optString("nombreDeporte"))
                .put("menu-opciones", t.module.optJSONArray("menu").toString());
    }

    // ---------------------------------------------------------------- games and statistics

    private synchronized List<JSONObject> gamesOf(int torneo) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : list(games)) {
            if (g.optInt("torneo") == torneo) {
                out.add(g);
            }
        }
        return out;
    }

    private static boolean played(JSONObject g) {
        return g.has("marcador") || g.has("sets");
    }

    /** Points (or sets won) of local and visita. */
    private static int[] score(JSONObject g) {
        if (g.has("marcador")) {
            JSONArray m = g.optJSONArray("marcador");
            return new int[]{m.optInt(0), m.optInt(1)};
        }
        int[] s = new int[2];
        JSONArray sets = g.optJSONArray("sets");
        for (int i = 0; i < sets.length(); i++) {
            String[] p = sets.optString(i).split("-");
            s[toInt(p[0]) > toInt(p[1]) ? 0 : 1]++;
        }
        return s;
    }

    private static int[] tiebreak(JSONObject g) {
        JSONArray d = g.optJSONArray("desempate");
        return d == null ? new int[]{0, 0} : new int[]{d.optInt(0), d.optInt(1)};
    }

    /** Outcome for the team: 1 won, 0 lost, 2 drawn (a drawn game's tiebreak decides eg/ep). */
    private static int outcome(int own, int other) {
        return own > other ? 1 : own < other ? 0 : 2;
    }

    private Map<Integer, Record> records(Team anyInDivision) {
        Map<Integer, Record> out = new LinkedHashMap<>();
        for (Team t : teams(anyInDivision.league)) {
            if (t.division == anyInDivision.division) {
                Record rec = new Record();
                rec.team = t;
                out.put(t.id(), rec);
            }
        }
        JSONObject puntos = anyInDivision.module.optJSONObject("puntos");
        for (JSONObject g : gamesOf(anyInDivision.torneo.optInt("id"))) {
            if (!played(g) || !out.containsKey(g.optInt("local")) || !out.containsKey(g.optInt("visita"))) {
                continue;
            }
            int[] s = score(g);
            int[] d = tiebreak(g);
            for (int side = 0; side < 2; side++) {
                Record rec = out.get(g.optInt(side == 0 ? "local" : "visita"));
                int own = s[side], other = s[1 - side];
                int o = outcome(own, other);
                rec.jj++;
                rec.gf += own;
                rec.gc += other;
                if (o == 1) {
                    rec.jg++;
                    rec.pts += puntos.optInt("gana");
                } else if (o == 0) {
                    rec.jp++;
                } else {
                    rec.je++;
                    rec.pts += puntos.optInt("empata");
                    if (d[side] > d[1 - side]) {
                        rec.eg++;
                    } else if (d[side] < d[1 - side]) {
                        rec.ep++;
                    }
                }
                String letter = o == 1 ? "G" : o == 0 ? "P" : "E";
                rec.racha = rec.racha.startsWith(letter) ? letter + (toInt(rec.racha.substring(1)) + 1) : letter + "1";
            }
        }
        return out;
    }

    private static boolean anyPlayed(Map<Integer, Record> records) {
        for (Record r : records.values()) {
            if (r.jj > 0) {
                return true;
            }
        }
        return false;
    }

    /** The division's groups, each with its records sorted by the comparator. */
    private static Map<String, List<Record>> byGroup(Map<Integer, Record> records, Comparator<Record> order) {
        Map<String, List<Record>> out = new LinkedHashMap<>();
        for (Record r : records.values()) {
            String g = r.team.grupo.optString("nombre");
            if (!out.containsKey(g)) {
                out.put(g, new ArrayList<Record>());
            }
            out.get(g).add(r);
        }
        for (List<Record> l : out.values()) {
            l.sort(order);
        }
        return out;
    }

    private static JSONArray table(Map<String, List<Record>> groups, String[] labels, String[] cells) throws JSONException {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, List<Record>> g : groups.entrySet()) {
            JSONObject grupo = new JSONObject().put("grupo", "Grupo " + g.getKey());
            for (int i = 0; i < 5; i++) {
                grupo.put("etiqueta-" + (i + 1), labels[i]);
            }
            JSONArray body = new JSONArray();
            int rank = 1;
            for (Record r : g.getValue()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < 5; i++) {
                    row.put("d" + (i + 1), cell(r, cells[i]));
                }
                body.put(row.put("nom-equipo", r.team.name()).put("equipoID", r.team.id()).put("rank", String.valueOf(rank++)));
            }
            out.put(grupo.put("lista-body", body));
        }
        return out;
    }

    private static String cell(Record r, String name) {
        switch (name) {
            case "jj": return String.valueOf(r.jj);
            case "jg": return String.valueOf(r.jg);
            case "je": return String.valueOf(r.je);
            case "jp": return String.valueOf(r.jp);
            case "gf": return String.valueOf(r.gf);
            case "gc": return String.valueOf(r.gc);
            case "dif": return String.valueOf(r.dif());
            case "pts": return String.valueOf(r.pts);
            case "promf": return r.jj == 0 ? "0.0" : String.format(Locale.US, "%.1f", (double) r.gf / r.jj);
            case "promc": return r.jj == 0 ? "0.0" : String.format(Locale.US, "%.1f", (double) r.gc / r.jj);
            default: return "";
        }
    }

    LeagueBackend.Response stats(LeagueBackend.Request r) throws JSONException {
        Team t = team(r.param("tkn"), toInt(r.param("eid")));
        int op = toInt(r.param("op"));
        if (t == null) {
            return LeagueBackend.Response.json(404, "{}");
        }
        Map<Integer, Record> records = records(t);
        boolean started = anyPlayed(records);
        Comparator<Record> standing = Comparator.comparingInt((Record x) -> -x.pts).thenComparingInt(x -> -x.dif())
                .thenComparingInt(x -> -x.gf).thenComparing(x -> x.team.name());
        switch (op) {
            case 0:
                return ok(dashboard(t, records.get(t.id())));
            case 1:
                return ok(new JSONObject().put("lista-juegos-body", schedule(t)));
            case 2:
                return ok(new JSONObject().put("resultados", results(t)));
            case 3:
                return ok(new JSONObject().put("grupos", started ? table(byGroup(records, standing),
                        new String[]{"JJ", "JG", "JE", "DIF", "PTS"}, new String[]{"jj", "jg", "je", "dif", "pts"}) : new JSONArray()));
            case 4:
                return ok(new JSONObject().put("scores", leaders(t)));
            case 5: {
                JSONArray of = started ? table(byGroup(records, Comparator.comparingInt((Record x) -> -x.gf).thenComparing(x -> x.team.name())),
                        new String[]{"JJ", "AF", "PROM", "JG", "PTS"}, new String[]{"jj", "gf", "promf", "jg", "pts"}) : new JSONArray();
                JSONArray def = started ? table(byGroup(records, Comparator.comparingInt((Record x) -> x.gc).thenComparing(x -> x.team.name())),
                        new String[]{"JJ", "EC", "PROM", "JP", "PTS"}, new String[]{"jj", "gc", "promc", "jp", "pts"}) : new JSONArray();
                return ok(new JSONObject().put("ofensiva", new JSONObject().put("grupos", of)).put("defensiva", new JSONObject().put("grupos", def)));
            }
            default:
                return LeagueBackend.Response.json(404, "{}");
        }
    }

    private JSONArray schedule(Team t) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject g : gamesOf(t.torneo.optInt("id"))) {
            int side = side(g, t.id());
            if (side < 0) {
                continue;
            }
            Team rival = teamAnywhere(g.optInt(side == 0 ? "visita" : "local"));
            String estatus = g.optString("estatus", "Por jugar");
            if (played(g)) {
                int[] s = score(g);
                estatus = "Final " + s[side] + " - " + s[1 - side];
            }
            out.put(new JSONObject().put("fecha", g.optString("fecha")).put("hora", g.optString("hora")).put("cancha", g.optString("cancha"))
                    .put("equipovs", rival.name()).put("jornada", "Jornada " + g.optString("jornada")).put("estatus", estatus)
                    .put("equipovsID", rival.id()).put("tipo2leg", g.optInt("tipo2leg")).put("codigost", played(g) ? 1 : g.optInt("codigo")));
        }
        return out;
    }

    private static int side(JSONObject g, int eid) {
        return g.optInt("local") == eid ? 0 : g.optInt("visita") == eid ? 1 : -1;
    }

    private JSONArray results(Team t) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject g : gamesOf(t.torneo.optInt("id"))) {
            int side = side(g, t.id());
            if (side < 0 || !played(g)) {
                continue;
            }
            Team rival = teamAnywhere(g.optInt(side == 0 ? "visita" : "local"));
            int[] s = score(g);
            int[] d = tiebreak(g);
            int o = outcome(s[side], s[1 - side]);
            if (o == 2 && d[side] != d[1 - side]) {
                o = outcome(d[side], d[1 - side]) == 1 ? 4 : 3;
            }
            String[] texto = {"Perdido", "Ganado", "Empate", "Perdido en desempate", "Ganado en desempate"};
            JSONObject row = new JSONObject().put("fecha", g.optString("fecha")).put("hora", g.optString("hora")).put("equipovs", rival.name())
                    .put("equipovsID", rival.id()).put("jornada", "Jornada " + g.optString("jornada")).put("estatus", texto[o])
                    .put("puntos", s[side]).put("puntosvs", s[1 - side]).put("pdesempate", d[side]).put("pdesempatevs", d[1 - side])
                    .put("codigost", o).put("tipo2leg", g.optInt("tipo2leg"));
            if (g.has("sets")) {
                JSONArray sets = new JSONArray();
                JSONArray raw = g.optJSONArray("sets");
                for (int i = 0; i < raw.length(); i++) {
                    String[] p = raw.optString(i).split("-");
                    sets.put(side == 0 ? p[0] + "-" + p[1] : p[1] + "-" + p[0]);
                }
                row.put("sets_count", sets.length()).put("sets_data", sets);
            }
            out.put(row);
        }
        return out;
    }

    private synchronized JSONArray leaders(Team t) throws JSONException {
        JSONArray out = new JSONArray();
        Map<Integer, Record> records = records(t);
        for (JSONObject cat : list(t.module, "lideres")) {
            String stat = cat.optString("stat");
            List<JSONObject> ranked = new ArrayList<>();
            for (JSONObject p : players) {
                if (records.containsKey(p.optInt("equipo")) && p.optJSONObject("stats").optInt(stat) > 0) {
                    ranked.add(p);
                }
            }
            if (ranked.isEmpty()) {
                continue;
            }
            ranked.sort(Comparator.comparingInt((JSONObject p) -> -p.optJSONObject("stats").optInt(stat)).thenComparing(p -> p.optString("apellido")));
            JSONArray body = new JSONArray();
            int rank = 0, last = -1, pos = 0;
            for (JSONObject p : ranked) {
                int v = p.optJSONObject("stats").optInt(stat);
                pos++;
                if (v != last) {
                    rank = pos;
                    last = v;
                }
                Record team = records.get(p.optInt("equipo"));
                body.put(new JSONObject().put("nom-jugador", p.optString("nombre") + " " + p.optString("apellido")).put("nom-equipo", team.team.name())
                        .put("equipoID", team.team.id()).put("jugadorID", p.optInt("id")).put("ranking", String.valueOf(rank))
                        .put("jj", String.valueOf(team.jj)).put("val-score", String.valueOf(v)));
            }
            out.put(new JSONObject().put("descripcion", cat.optString("descripcion")).put("etiqueta-jj", "JJ")
                    .put("etiqueta-score", cat.optString("etiqueta")).put("lista-body", body));
        }
        return out;
    }

    private static JSONObject dashboard(Team t, Record r) throws JSONException {
        JSONArray resumen = new JSONArray();
        if (r.jj > 0) {
            boolean draws = t.module.optJSONObject("puntos").optInt("empata") > 0 && "A".equals(t.module.optString("deporte"));
            String tag = "A".equals(t.module.optString("deporte")) ? "G" : "P";
            resumen.put(new JSONObject().put("etapa", "Regular").put("grupo", t.grupo.optString("nombre")).put("ptsreg", String.valueOf(r.pts))
                    .put("ptsadm", "0").put("pts", String.valueOf(r.pts)).put("ptsTag", "PTS").put("racha", r.racha)
                    .put("colorRacha", r.racha.startsWith("G") ? "G" : "P").put("flagEmp", draws ? 1 : 0).put("flagAdm", 0)
                    .put("jj", String.valueOf(r.jj)).put("jg", String.valueOf(r.jg)).put("je", draws ? String.valueOf(r.je) : "na")
                    .put("eg", String.valueOf(r.eg)).put("ep", String.valueOf(r.ep)).put("jp", String.valueOf(r.jp))
                    .put("af", String.valueOf(r.gf)).put("ac", String.valueOf(r.gc)).put("afTag", tag + "F").put("acTag", tag + "C"));
        }
        JSONArray avisos = new JSONArray();
        for (JSONObject n : list(t.league, "notices")) {
            avisos.put(n);
        }
        return new JSONObject().put("resumen", resumen).put("avisos", avisos);
    }

    // ---------------------------------------------------------------- ads, messages, pushes, log

    synchronized JSONObject ad(String token) {
        JSONObject m = module(token);
        return m != null && m.has("ad") ? m.optJSONObject("ad") : new JSONObject();
    }

    synchronized JSONObject message(String kind, LeagueBackend.Request r) throws JSONException {
        Map<String, String> f = form(r.bodyText("ISO-8859-1"), "ISO-8859-1");
        if (f.getOrDefault("fNombre", "").trim().isEmpty() || f.getOrDefault("fComentario", "").trim().isEmpty()) {
            return new JSONObject().put("mensaje", "Faltan datos: escribe tu nombre y tu comentario.");
        }
        f.put("tipo", kind);
        f.put("tkn", r.param("tkn"));
        f.put("eid", r.param("eid"));
        messages.add(f);
        return new JSONObject().put("mensaje", "Tu mensaje fue recibido, gracias.");
    }

    public synchronized List<Map<String, String>> messages() {
        return new ArrayList<>(messages);
    }

    synchronized JSONObject subscribe(LeagueBackend.Request r) {
        unsubscribe(r);
        subscriptions.add(new LinkedHashMap<>(r.query));
        return new JSONObject();
    }

    synchronized JSONObject updateToken(LeagueBackend.Request r) {
        for (Map<String, String> s : subscriptions) {
            if (s.get("uuid") != null && s.get("uuid").equals(r.param("uuid"))) {
                s.put("fire", r.param("fire"));
            }
        }
        return new JSONObject();
    }

    synchronized JSONObject unsubscribe(LeagueBackend.Request r) {
        subscriptions.removeIf(s -> String.valueOf(s.get("eid")).equals(r.param("eid")) && String.valueOf(s.get("uuid")).equals(r.param("uuid")));
        return new JSONObject();
    }

    /** The push subscriptions now held: one map of the subscribe request's parameters each. */
    public synchronized List<Map<String, String>> subscriptions() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> s : subscriptions) {
            out.add(new LinkedHashMap<>(s));
        }
        return out;
    }

    synchronized void log(String token, String code) {
        log.add(token + ":" + code);
    }

    // ---------------------------------------------------------------- captains

    synchronized JSONObject login(Map<String, String> f) throws JSONException {
        for (JSONObject c : list(captains)) {
            if (c.optString("usuario").equals(f.get("username")) && c.optString("password").equals(f.get("password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, c);
                return new JSONObject().put("message", "Bienvenido").put("code", 0).put("nombre", c.optString("nombre"))
                        .put("permissions", new JSONObject().put("saldo", c.optInt("saldo"))).put("equipos", c.optJSONArray("equipos"))
                        .put("access_token", token);
            }
        }
        return new JSONObject().put("message", "Usuario o contrase\u00f1a incorrectos.").put("code", 1);
    }

    synchronized JSONObject valida(String token) throws JSONException {
        JSONObject c = token == null ? null : sessions.get(token);
        if (c == null) {
            return new JSONObject().put("access_granted", 0);
        }
        return new JSONObject().put("access_granted", 1).put("nombre", c.optString("nombre"))
                .put("permissions", new JSONObject().put("saldo", c.optInt("saldo")));
    }

    private boolean isCaptain(String token, int eid) {
        JSONObject c = token == null ? null : sessions.get(token);
        if (c == null) {
            return false;
        }
        JSONArray teams = c.optJSONArray("equipos");
        for (int i = 0; i < teams.length(); i++) {
            if (teams.optInt(i) == eid) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- roster and players

    private JSONObject player(int id) {
        for (JSONObject p : players) {
            if (p.optInt("id") == id) {
                return p;
            }
        }
        return null;
    }

    private static String positionName(JSONObject module, int id) {
        for (JSONObject p : list(module, "posiciones")) {
            if (p.optInt("id") == id) {
                return p.optString("value");
            }
        }
        return "";
    }

    private static JSONObject status(JSONObject p) throws JSONException {
        return new JSONObject().put("auth_new", p.optInt("auth_new")).put("inactivo", p.optBoolean("inactivo") ? 1 : 0)
                .put("auth_inactivate", p.optInt("auth_inactivate")).put("auth_reactivate", p.optInt("auth_reactivate"))
                .put("has_photo", p.optBoolean("foto") ? 1 : 0);
    }

    synchronized LeagueBackend.Response roster(LeagueBackend.Request r) throws JSONException {
        int eid = toInt(form(r.bodyText("UTF-8"), "UTF-8").get("equipo_id"));
        Team t = team(r.param("tkn"), eid);
        if (t == null) {
            return ok(new JSONObject());
        }
        JSONArray activos = new JSONArray(), inactivos = new JSONArray();
        for (JSONObject p : players) {
            if (p.optInt("equipo") != eid) {
                continue;
            }
            JSONObject row = new JSONObject().put("jugador_id", p.optInt("id"))
                    .put("nombre", new JSONObject().put("first", p.optString("nombre")).put("last", p.optString("apellido")))
                    .put("fecha_nacimiento", p.optString("nacimiento")).put("jersey", p.optString("jersey"))
                    .put("posicion", positionName(t.module, p.optInt("posicion"))).put("status", status(p));
            (p.optBoolean("inactivo") ? inactivos : activos).put(row);
        }
        return ok(new JSONObject().put("is_capitan", isCaptain(r.accessToken, eid) ? 1 : 0)
                .put("jugadores", new JSONObject().put("activos", activos).put("inactivos", inactivos)));
    }

    synchronized LeagueBackend.Response profile(LeagueBackend.Request r) throws JSONException {
        int eid = toInt(r.param("equipo_id"));
        Team t = team(r.param("tkn"), eid);
        if (t == null) {
            return ok(new JSONObject());
        }
        JSONObject p = r.param("jugador_id") == null ? null : player(toInt(r.param("jugador_id")));
        if (p != null && p.optInt("equipo") != eid) {
            p = null;
        }
        if ("POST".equals(r.method)) {
            return ok(savePlayer(t, p, r));
        }
        if (r.param("jugador_id") != null && p == null) {
            return ok(new JSONObject());
        }
        JSONObject out = new JSONObject().put("posiciones", t.module.optJSONArray("posiciones"));
        JSONArray customs = new JSONArray();
        List<JSONObject> defs = list(t.module, "customs");
        for (int i = 0; i < defs.size(); i++) {
            JSONObject c = new JSONObject(defs.get(i).toString());
            if (p != null) {
                c.put("value", p.optJSONArray("customs") == null ? "" : p.optJSONArray("customs").optString(i));
            }
            customs.put(c);
        }
        out.put("customs", customs);
        if (p != null) {
            out.put("jugador_id", p.optInt("id"))
                    .put("nombre", new JSONObject().put("dato_actual", p.optString("nombre")).put("dato_nuevo", p.optString("nombre_nuevo")).put("pendiente", p.has("nombre_nuevo") ? 1 : 0))
                    .put("apellido", new JSONObject().put("dato_actual", p.optString("apellido")).put("dato_nuevo", p.optString("apellido_nuevo")).put("pendiente", p.has("apellido_nuevo") ? 1 : 0))
                    .put("fecha_nacimiento", p.optString("nacimiento")).put("jersey", p.optString("jersey")).put("posicion_id", p.optInt("posicion"))
                    .put("status", status(p));
        }
        return ok(out);
    }

    private JSONObject savePlayer(Team t, JSONObject p, LeagueBackend.Request r) throws JSONException {
        if (!isCaptain(r.accessToken, t.id())) {
            return result(1, "No tienes permiso para editar este equipo.");
        }
        Map<String, String> f = form(r.bodyText("UTF-8"), "UTF-8");
        if ("1".equals(f.get("delete"))) {
            if (p == null) {
                return result(3, "El jugador no existe.");
            }
            players.remove(p);
            photos.remove(photoName(p));
            return result(0, "Jugador eliminado.");
        }
        String nombre = f.getOrDefault("nombre", "").trim(), apellido = f.getOrDefault("apellido", "").trim();
        String fecha = f.getOrDefault("fecha_nacimiento", "");
        if (nombre.isEmpty() || apellido.isEmpty() || positionName(t.module, toInt(f.get("posicion_id"))).isEmpty()
                || !fecha.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
            return result(2, "Faltan datos del jugador.");
        }
        boolean created = p == null;
        if (created) {
            int id = 100;
            for (JSONObject x : players) {
                id = Math.max(id, x.optInt("id"));
            }
            p = new JSONObject().put("id", id + 1).put("equipo", t.id()).put("auth_new", 1).put("nombre", nombre).put("apellido", apellido)
                    .put("stats", new JSONObject());
            players.add(p);
        } else if (p.optInt("auth_new") == 1) {
            p.put("nombre", nombre).put("apellido", apellido);
        } else {
            // an approved player's name changes wait for the league's approval
            pending(p, "nombre", nombre);
            pending(p, "apellido", apellido);
        }
        p.put("nacimiento", fecha).put("jersey", f.getOrDefault("numero", "")).put("posicion", toInt(f.get("posicion_id")));
        JSONArray customs = new JSONArray();
        int text = 1, numeric = 1;
        for (JSONObject c : list(t.module, "customs")) {
            String key = "numeric".equals(c.optString("type")) ? "custom_n" + numeric++ : "custom_a" + text++;
            customs.put(f.getOrDefault(key, ""));
        }
        p.put("customs", customs);
        return result(0, created ? "Jugador agregado; queda pendiente de aprobaci\u00f3n de la liga." : "Cambios guardados.");
    }

    private static void pending(JSONObject p, String field, String value) throws JSONException {
        if (value.equals(p.optString(field))) {
            p.remove(field + "_nuevo");
        } else {
            p.put(field + "_nuevo", value);
        }
    }

    private static JSONObject result(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    synchronized JSONObject task(LeagueBackend.Request r) throws JSONException {
        JSONObject p = player(toInt(r.param("jugador_id")));
        if (p == null || p.optInt("equipo") != toInt(r.param("equipo_id")) || team(r.param("tkn"), p.optInt("equipo")) == null) {
            return result(3, "El jugador no existe.");
        }
        if (!isCaptain(r.accessToken, p.optInt("equipo"))) {
            return result(1, "No tienes permiso para editar este equipo.");
        }
        Map<String, String> f = form(r.bodyText("UTF-8"), "UTF-8");
        if ("1".equals(f.get("deactivate"))) {
            if (p.optBoolean("inactivo")) {
                return result(2, "El jugador ya est\u00e1 inactivo.");
            }
            p.put("auth_inactivate", 1);
            return result(0, "Desactivaci\u00f3n solicitada.");
        }
        if ("1".equals(f.get("reactivate"))) {
            if (!p.optBoolean("inactivo")) {
                return result(2, "El jugador ya est\u00e1 activo.");
            }
            p.put("auth_reactivate", 1);
            return result(0, "Reactivaci\u00f3n solicitada.");
        }
        if ("1".equals(f.get("revoke"))) {
            String[] fields = {"", "auth_inactivate", "auth_reactivate", "nombre_nuevo", "apellido_nuevo"};
            int type = toInt(f.get("revoke_type"));
            if (type < 1 || type > 4) {
                return result(2, "Solicitud desconocida.");
            }
            p.remove(fields[type]);
            return result(0, "Solicitud cancelada.");
        }
        if ("1".equals(f.get("delete_image"))) {
            photos.remove(photoName(p));
            p.put("foto", false);
            return result(0, "Imagen eliminada.");
        }
        return result(2, "Solicitud desconocida.");
    }

    private static String photoName(JSONObject p) {
        return "usuarios/" + (p.optInt("auth_new") == 1 ? "usrt_" : "usr_") + p.optInt("id") + ".jpg";
    }

    synchronized JSONObject upload(LeagueBackend.Request r) throws JSONException {
        JSONObject p = player(toInt(r.param("jugador_id")));
        if (p == null || p.optInt("equipo") != toInt(r.param("equipo_id"))) {
            return result(3, "El jugador no existe.");
        }
        if (!isCaptain(r.accessToken, p.optInt("equipo"))) {
            return result(1, "No tienes permiso para editar este equipo.");
        }
        byte[] file = Multipart.part(r.contentType, r.body, "file");
        if (file == null || file.length == 0) {
            return result(2, "No se recibi\u00f3 la imagen.");
        }
        photos.put(photoName(p), file);
        p.put("foto", true);
        return result(0, "Imagen actualizada.");
    }

    /** An uploaded photo, or a file under the data folder's images/, or null. */
    synchronized byte[] image(String path) {
        if (photos.containsKey(path)) {
            return photos.get(path);
        }
        JSONObject p = path.startsWith("usuarios/") ? player(toInt(path.replaceAll("\\D", ""))) : null;
        if (p != null && !p.optBoolean("foto", true)) {
            return null;
        }
        try {
            File f = new File(imageDir, path).getCanonicalFile();
            if (f.getPath().startsWith(imageDir.getCanonicalPath() + File.separator) && f.isFile()) {
                return Files.readAllBytes(f.toPath());
            }
        } catch (java.io.IOException e) {
            return null;
        }
        return null;
    }

    // ---------------------------------------------------------------- balance

    synchronized LeagueBackend.Response saldo(LeagueBackend.Request r) throws Exception {
        int eid = toInt(r.param("equipo_id"));
        if (team(r.param("tkn"), eid) == null || !isCaptain(r.accessToken, eid)) {
            return ok(result(10, "No eres capit\u00e1n de este equipo."));
        }
        JSONArray moves = movements.optJSONArray(String.valueOf(eid));
        if (moves == null || moves.length() == 0) {
            return ok(new JSONObject());
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat shown = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String today = iso.format(new Date());
        long cargos = 0, descuentos = 0, pagos = 0, vencidos = 0;
        JSONObject ultimo = null;
        JSONArray detalle = new JSONArray();
        List<JSONObject> sorted = list(moves);
        sorted.sort(Comparator.comparing(m -> m.optString("fecha")));
        for (JSONObject m : sorted) {
            long monto = m.optLong("monto");
            switch (m.optString("tipo")) {
                case "Cargo":
                    cargos += monto;
                    if (m.optString("vence").compareTo(today) < 0) {
                        vencidos += monto;
                    }
                    break;
                case "Descuento":
                    descuentos += monto;
                    break;
                default:
                    pagos += monto;
                    ultimo = m;
            }
            detalle.put(new JSONObject().put("fecha", shown.format(iso.parse(m.optString("fecha")))).put("tipo", m.optString("tipo"))
                    .put("concepto", m.optString("concepto")).put("monto", money(monto)).put("referencia", m.optString("referencia")));
        }
        long vencido = vencidos - descuentos - pagos;
        JSONObject out = new JSONObject().put("saldo", money(cargos - descuentos - pagos)).put("situacion", vencido > 0 ? "atraso" : "corriente");
        if (vencido > 0) {
            out.put("vencido", money(vencido));
        }
        JSONObject up = new JSONObject().put("fecha", "").put("monto", "").put("concepto", "").put("referencia", "");
        if (ultimo != null) {
            up.put("fecha", shown.format(iso.parse(ultimo.optString("fecha")))).put("monto", money(ultimo.optLong("monto")))
                    .put("concepto", ultimo.optString("concepto")).put("referencia", ultimo.optString("referencia"));
        }
        return ok(out.put("cargos", money(cargos)).put("descuentos", money(descuentos)).put("pagos", money(pagos))
                .put("ultimo_pago", up).put("detalle", detalle));
    }

    private static String money(long cents) {
        return String.format(Locale.US, "$%,.2f", cents / 100.0);
    }

    // ---------------------------------------------------------------- helpers

    private static LeagueBackend.Response ok(Object json) {
        return LeagueBackend.Response.json(200, json);
    }

    /** Decodes an x-www-form-urlencoded body. */
    static Map<String, String> form(String body, String charset) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return out;
    }

    /** Reads one named part of a multipart/form-data body. */
    static final class Multipart {
        private Multipart() {
        }

        static byte[] part(String contentType, byte[] body, String name) {
            if (contentType == null || !contentType.contains("boundary=")) {
                return null;
            }
            byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.US_ASCII);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
                int next = indexOf(body, boundary, start + boundary.length);
                if (headersEnd < 0 || next < 0) {
                    return null;
                }
                String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
                if (headers.contains("name=\"" + name + "\"")) {
                    int from = headersEnd + 4, to = next - 2;
                    byte[] out = new byte[Math.max(0, to - from)];
                    System.arraycopy(body, from, out, 0, out.length);
                    return out;
                }
                start = next;
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
