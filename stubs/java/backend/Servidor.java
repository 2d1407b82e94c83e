// Stand-in for the app's web service (wsakua/, appmensajeria/ and the Google Directions reply): a small in-memory HTTP server.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves every path the app calls through net/Servicio*.java (all GET with query parameters) from state
 * seeded by datos.json. Numeric codes go back as bare text; everything else as JSON shaped like the
 * classes in resultados/.
 */
public class Servidor {

    public static final String DATOS = "stubs/java/backend/datos.json";
    private static final List<String> EN_PROCESO = Arrays.asList("9", "5", "2", "4", "3");
    private static final List<String> OCUPADO = Arrays.asList("2", "4", "3");
    private static final Gson GSON = new Gson();

    // ---- state, as read from the data file -------------------------------------------------------

    /** A client (from "usuarios") or a driver (from "conductores"); each uses its own fields. */
    static class Persona {
        long id;
        String nombre, apellido, mail, username, clave, documento, celular, estado, foto, facebook, token;
        String telefono, marca, modelo, matricula, color, tiposervicio_id, tipouser;
        double saldo, puntaje, latitud, longitud;
        List<Double> calificaciones = new ArrayList<>();
        transient boolean conductor;

        String nombrec() { return nombre + " " + apellido; }
    }

    /** Same field names as the app's resultados.Tarifa, so Gson writes it as is. */
    static class Tarifa {
        String id, tiposervicio_id, ds, desde, hasta;
        double arranque, costodistancia, distanciaminima, costotiempo, costominimo;
        String icono;
    }

    static class Comercio {
        long id;
        double latitud, longitud;
        String icono;
    }

    static class Orden {
        long nroservi, usuario, conductor;
        String tarifa_id, tiposervicio_id, estado, origen, destino, nota, formapago, fechaprog;
        double latitud_origen, longitud_origen, latitud_destino, longitud_destino, distancia, importe, tiempo;
        int numdest = 2;
        Date feini;
    }

    static class Transferencia {
        long id, de, a;
        double monto;
        Date fecha;
    }

    static class Datos {
        List<Persona> usuarios = new ArrayList<>(), conductores = new ArrayList<>();
        List<Tarifa> tarifas = new ArrayList<>();
        List<Comercio> comercios = new ArrayList<>();
        List<Orden> ordenes = new ArrayList<>();
    }

    /** A password mail the server "sent" (usuariosrecuperapassw). */
    public static class Correo {
        public String para, asunto, texto;
    }

    /** A chat message pushed to the receiver's token (enviarMensajes). */
    public static class Mensaje {
        public long emisor, receptor;
        public String mensaje, token;
        public Date fecha;
    }

    private final Map<Long, Persona> personas = new LinkedHashMap<>();
    private final List<Tarifa> tarifas;
    private final List<Comercio> comercios;
    private final Map<Long, Orden> ordenes = new LinkedHashMap<>();
    private final List<Transferencia> transferencias = new ArrayList<>();
    private final List<Correo> correos = new ArrayList<>();
    private final List<Mensaje> mensajes = new ArrayList<>();
    private long siguienteId, siguienteOrden = 1;

    private HttpServer server;
    private ExecutorService executor;

    private Servidor(String rutaDatos) throws IOException {
        Datos d;
        try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(rutaDatos)), StandardCharsets.UTF_8)) {
            d = new GsonBuilder().setDateFormat("dd-MM-yyyy HH:mm").create().fromJson(r, Datos.class);
        }
        for (Persona p : d.conductores) p.conductor = true;
        List<Persona> todas = new ArrayList<>(d.usuarios);
        todas.addAll(d.conductores);
        for (Persona p : todas) {
            if (p.calificaciones == null) p.calificaciones = new ArrayList<>();
            if (!p.calificaciones.isEmpty()) p.puntaje = promedio(p.calificaciones);
            personas.put(p.id, p);
            siguienteId = Math.max(siguienteId, p.id);
        }
        tarifas = d.tarifas;
        comercios = d.comercios;
        for (Orden o : d.ordenes) {
            Tarifa t = tarifa(o.tarifa_id);
            if (o.tiposervicio_id == null && t != null) o.tiposervicio_id = t.tiposervicio_id;
            if (o.feini == null) o.feini = new Date();
            ordenes.put(o.nroservi, o);
            siguienteOrden = Math.max(siguienteOrden, o.nroservi + 1);
        }
    }

    // ---- public API ------------------------------------------------------------------------------

    /** Starts on 127.0.0.1:port (0 = any free port) with the data file of -Dakua.datos or DATOS. */
    public static Servidor iniciar(int port) {
        return iniciar(port, System.getProperty("akua.datos", DATOS));
    }

    public static Servidor iniciar(int port, String rutaDatos) {
        try {
            Servidor s = new Servidor(rutaDatos);
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            s.executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-servidor");
                t.setDaemon(true);
                return t;
            });
            s.server.setExecutor(s.executor);
            s.server.createContext("/", s::atender);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo iniciar el servidor: " + e, e);
        }
    }

    public int puerto() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + puerto() + "/"; }

    public void detener() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized List<Correo> correos() { return new ArrayList<>(correos); }

    public synchronized List<Mensaje> mensajes() { return new ArrayList<>(mensajes); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Servidor s = iniciar(port, args.length > 1 ? args[1] : System.getProperty("akua.datos", DATOS));
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    // ---- HTTP ------------------------------------------------------------------------------------

    private void atender(HttpExchange ex) throws IOException {
        try {
            Object r;
            try {
                r = responder(ex.getRequestURI().getPath(), consulta(ex.getRequestURI().getRawQuery()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                enviar(ex, 500, "text/plain", String.valueOf(e));
                return;
            }
            if (r == null) enviar(ex, 404, "text/plain", "No encontrado");
            else if (r instanceof String) enviar(ex, 200, "text/plain; charset=utf-8", (String) r);
            else enviar(ex, 200, "application/json; charset=utf-8", GSON.toJson(r));
        } finally {
            ex.close();
        }
    }

    private static void enviar(HttpExchange ex, int code, String tipo, String cuerpo) throws IOException {
        byte[] b = cuerpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static Map<String, String> consulta(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String par : raw.split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            String k = i < 0 ? par : par.substring(0, i), v = i < 0 ? "" : par.substring(i + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    /** The reply for one request: a String (bare code), an object for Gson, or null for 404. */
    private synchronized Object responder(String path, Map<String, String> q) {
        switch (path) {
            case "/wsakua/ipserverleer.php":
                return obj("ipaddress", lista(obj("ip", "127.0.0.1:" + puerto() + "/")));
            case "/wsakua/login.php": return login(q);
            case "/wsakua/logout.php": return logout(num(q, "id"));
            case "/wsakua/usuariosadd.php": return registrar(q);
            case "/wsakua/usuariosrecuperapassw.php": return recuperar(q.get("mail"));
            case "/wsakua/usuariosgetdata.php": return datosUsuario(num(q, "id"));
            case "/wsakua/usuariosupdate.php": return actualizar(q);
            case "/wsakua/usuariosupdatepassw.php": return cambiarClave(q);
            case "/wsakua/usuariosupdatefoto.php": return cambiarFoto(q);
            case "/wsakua/usuariosaddpuntaje.php": return calificar(q);
            case "/wsakua/getTarifasloc.php": return obj("tarifas", tarifas);
            case "/wsakua/conductorgetsaldo.php": return saldo(num(q, "id"));
            case "/wsakua/getTransferencia.php": return transferencias(num(q, "id"));
            case "/wsakua/setTransferencia.php": return transferir(q);
            case "/wsakua/servicioInsert.php": return insertarOrden(q);
            case "/wsakua/servicioCancelar.php": return cancelar(num(q, "nroservi"));
            case "/wsakua/serviciogetdatauser.php": return datosOrden(num(q, "id"), num(q, "nroservi"));
            case "/wsakua/serviciogetruta.php": return ruta(num(q, "id"), num(q, "nroservi"));
            case "/appmensajeria/_ordenesaceptar.php": return moverOrden(q, "2", "9", "5", "11");
            case "/appmensajeria/_ordenesenpuertaset.php": return moverOrden(q, "4", "2", "4");
            case "/appmensajeria/_ordenesenrutaset.php": return moverOrden(q, "3", "2", "4", "3");
            case "/appmensajeria/_ordenesfinalizar.php": return moverOrden(q, "7", "2", "4", "3");
            case "/wsakua/getPosicionvehicles.php": return vehiculosLibres();
            case "/wsakua/getComercios.php": return obj("posicion", comercios);
            case "/appmensajeria/_motosupdateposicion.php": return posicion(q);
            case "/wsakua/serviciohistorial.php": return historial(q);
            case "/wsakua/usuariosupdatetoken.php": return token(q);
            case "/wsakua/enviarMensajes.php": return enviarMensaje(q);
            case "/appmensajeria/_usuariosgetchat.php": return chats(num(q, "id"));
            case "/maps/api/directions/json": return direcciones(q.get("origin"), q.get("destination"));
            default: return null;
        }
    }

    // ---- accounts --------------------------------------------------------------------------------

    private String login(Map<String, String> q) {
        String user = texto(q, "username"), clave = texto(q, "clave");
        Persona p = null;
        for (Persona c : clientes()) {
            boolean ok = "1".equals(q.get("tipologin"))
                    ? !user.isEmpty() && user.equals(c.facebook)
                    : "0".equals(q.get("tipologin")) && !user.isEmpty() && clave.equals(c.clave)
                    && (user.equalsIgnoreCase(c.mail) || user.equals(c.username));
            if (ok) p = c;
        }
        if (p == null) return "0";
        if ("suspendido".equals(p.estado)) return "-1";
        if ("inactivo".equals(p.estado)) return "-2";
        return String.valueOf(p.id);
    }

    private String logout(long id) {
        if (cliente(id) == null) return "0";
        for (Orden o : ordenes.values())
            if (o.usuario == id && EN_PROCESO.contains(o.estado)) return "-1";
        return "1";
    }

    private String registrar(Map<String, String> q) {
        String username = texto(q, "username"), mail = texto(q, "mail");
        for (Persona c : clientes())
            for (String ya : new String[]{c.username, c.mail, c.facebook})
                if (ya != null && !ya.isEmpty() && (ya.equalsIgnoreCase(username) || ya.equalsIgnoreCase(mail)))
                    return "-2";
        Persona p = new Persona();
        p.id = ++siguienteId;
        p.nombre = texto(q, "nombre");
        p.apellido = texto(q, "apellido");
        p.celular = texto(q, "celular");
        p.clave = texto(q, "clave");
        p.foto = texto(q, "foto");
        p.username = username;
        p.mail = mail;
        p.latitud = dec(q, "latitud");
        p.longitud = dec(q, "longitud");
        p.tipouser = q.get("tipouser");
        if ("1".equals(q.get("tipologin"))) p.facebook = username;
        p.estado = "activo";
        personas.put(p.id, p);
        return String.valueOf(p.id);
    }

    private String recuperar(String mail) {
        for (Persona c : clientes()) {
            if (mail != null && !mail.isEmpty() && mail.equalsIgnoreCase(c.mail)) {
                Correo m = new Correo();
                m.para = c.mail;
                m.asunto = "Akua: recuperación de contraseña";
                m.texto = "Hola " + c.nombre + ", tu contraseña es: " + c.clave;
                correos.add(m);
                return "1";
            }
        }
        return "-1";
    }

    private Object datosUsuario(long id) {
        Persona p = personas.get(id);
        if (p == null) return obj("usuario", lista());
        return obj("usuario", lista(obj("puntaje", puntaje(p), "celular", p.conductor ? p.telefono : p.celular,
                "nombrec", p.nombrec(), "nombre", p.nombre, "apellido", p.apellido, "mail", p.mail, "foto", p.foto,
                "moto", p.conductor ? p.marca + " " + p.modelo : "", "placa", p.conductor ? p.matricula : "")));
    }

    private String actualizar(Map<String, String> q) {
        Persona p = cliente(num(q, "id"));
        if (p == null) return "-1";
        p.nombre = texto(q, "nombre");
        p.apellido = texto(q, "apellido");
        p.celular = texto(q, "celular");
        return "1";
    }

    private String cambiarClave(Map<String, String> q) {
        Persona p = cliente(num(q, "id"));
        if (p == null || !texto(q, "clave").equals(p.clave)) return "-1";
        if (texto(q, "clavenueva").isEmpty()) return "-3";
        p.clave = q.get("clavenueva");
        return "1";
    }

    private String cambiarFoto(Map<String, String> q) {
        Persona p = cliente(num(q, "id"));
        if (p == null) return "-1";
        p.foto = texto(q, "foto");
        return "1";
    }

    /** id = the driver rated, usuario_califica = the client; the driver's rating is the mean received. */
    private String calificar(Map<String, String> q) {
        Persona c = conductor(num(q, "id"));
        double puntos = dec(q, "puntaje");
        if (c == null) return "-1";
        if (puntos <= 0 || puntos > 5) return "-3";
        c.calificaciones.add(puntos);
        c.puntaje = promedio(c.calificaciones);
        return "1";
    }

    private Object saldo(long id) {
        Persona p = cliente(id);
        return p == null ? obj("resultado", -1, "saldo", 0) : obj("resultado", 1, "saldo", p.saldo);
    }

    /** Sent transfers carry a negative amount, received ones a positive one; newest first. */
    private Object transferencias(long id) {
        List<Object> r = new ArrayList<>();
        for (int i = transferencias.size() - 1; i >= 0; i--) {
            Transferencia t = transferencias.get(i);
            if (t.de != id && t.a != id) continue;
            Persona otro = personas.get(t.de == id ? t.a : t.de);
            r.add(obj("id", t.id, "usuario_id", otro.id, "nombres", otro.nombrec(),
                    "monto", importe(t.de == id ? -t.monto : t.monto), "feing", fecha("dd/MM/yyyy HH:mm", t.fecha)));
        }
        return obj("recargas", r);
    }

    private String transferir(Map<String, String> q) {
        Persona de = cliente(num(q, "id"));
        double monto = dec(q, "monto");
        if (de == null || monto <= 0) return "0";
        Persona a = null;
        for (Persona c : clientes())
            if (c.documento != null && c.documento.equals(texto(q, "iddoc").trim())) a = c;
        if (a == null) return "-1";
        if (a == de) return "0";
        if (de.saldo < monto) return "-2";
        de.saldo -= monto;
        a.saldo += monto;
        Transferencia t = new Transferencia();
        t.id = transferencias.size() + 1;
        t.de = de.id;
        t.a = a.id;
        t.monto = monto;
        t.fecha = new Date();
        transferencias.add(t);
        return "1";
    }

    // ---- orders ----------------------------------------------------------------------------------

    private String insertarOrden(Map<String, String> q) {
        if (cliente(num(q, "id")) == null) return "-1";
        Tarifa t = tarifa(q.get("tarifa_id"));
        if (t == null) return "-3";
        Orden o = new Orden();
        o.nroservi = siguienteOrden++;
        o.usuario = num(q, "id");
        o.tarifa_id = t.id;
        o.tiposervicio_id = t.tiposervicio_id;
        o.estado = "11";
        for (Persona c : personas.values())
            if (c.conductor && t.tiposervicio_id.equals(c.tiposervicio_id)) o.estado = "9";
        o.formapago = q.get("formapago_id");
        o.fechaprog = q.get("fechaprog");
        o.origen = q.get("origen");
        o.destino = q.get("destino");
        o.numdest = q.containsKey("numdest") ? (int) num(q, "numdest") : 2;
        o.latitud_origen = dec(q, "latitud_origen");
        o.longitud_origen = dec(q, "longitud_origen");
        o.latitud_destino = dec(q, "latitud_destino");
        o.longitud_destino = dec(q, "longitud_destino");
        o.nota = q.get("nota");
        o.distancia = dec(q, "distancia");
        o.importe = dec(q, "importepactado");
        o.feini = new Date();
        ordenes.put(o.nroservi, o);
        return String.valueOf(o.nroservi);
    }

    /** A finished order can't be cancelled (-3); cancelling a cancelled one is a no-op. */
    private String cancelar(long nroservi) {
        Orden o = ordenes.get(nroservi);
        if (o == null) return "-1";
        if ("7".equals(o.estado)) return "-3";
        o.estado = "8";
        return "1";
    }

    private Object datosOrden(long id, long nroservi) {
        Orden o = ordenes.get(nroservi);
        if (o == null || o.usuario != id) return obj("servicio", lista());
        Persona c = personas.get(o.conductor);
        Map<String, Object> r = obj("nroservi", o.nroservi, "codstserv", o.estado, "tiposervicio_id", o.tiposervicio_id,
                "feini", fecha("dd-MM-yyyy HH:mm", o.feini), "direccion", o.destino,
                "importe", importe(o.importe), "distancia", importe(o.distancia), "tiempo", importe(o.tiempo),
                "latitudcliente", o.latitud_origen, "longitudcliente", o.longitud_origen,
                "idconductor", 0, "transporte_id", 0, "latitudconductor", 0, "longitudconductor", 0);
        if (c != null) {
            r.putAll(obj("idconductor", c.id, "transporte_id", c.id, "nombreconductor", c.nombre,
                    "apellidoconductor", c.apellido, "fotoconductor", c.foto, "telefonoconductor", c.telefono,
                    "puntajeconductor", puntaje(c), "marca", c.marca, "modelo", c.modelo, "matricula", c.matricula,
                    "color", c.color, "latitudconductor", c.latitud, "longitudconductor", c.longitud));
        }
        return obj("servicio", lista(r));
    }

    /** The two stops in order; destinoactual is 1 on the stop the trip is heading to (none once closed). */
    private Object ruta(long id, long nroservi) {
        Orden o = ordenes.get(nroservi);
        if (o == null || o.usuario != id) return obj("servicio", lista());
        int actual = "3".equals(o.estado) ? 2 : Arrays.asList("7", "8").contains(o.estado) ? 0 : 1;
        double tramo = metros(o.latitud_origen, o.longitud_origen, o.latitud_destino, o.longitud_destino);
        return obj("servicio", lista(
                obj("nroservi", o.nroservi, "iddestino", 1, "destinoactual", actual == 1 ? 1 : 0,
                        "latitud", o.latitud_origen, "longitud", o.longitud_origen, "direccion", o.origen, "distancia", "0"),
                obj("nroservi", o.nroservi, "iddestino", 2, "destinoactual", actual == 2 ? 1 : 0,
                        "latitud", o.latitud_destino, "longitud", o.longitud_destino, "direccion", o.destino,
                        "distancia", String.valueOf(Math.round(tramo)))));
    }

    /** The driver app's state moves: from one of the states given to the new one, only by that driver. */
    private String moverOrden(Map<String, String> q, String nuevo, String... desde) {
        Orden o = ordenes.get(num(q, "nroservi"));
        Persona c = conductor(num(q, "id"));
        if (o == null || c == null || !Arrays.asList(desde).contains(o.estado)) return "-1";
        if ("2".equals(nuevo)) o.conductor = c.id;
        else if (o.conductor != c.id) return "-1";
        o.estado = nuevo;
        if (q.containsKey("latitud")) {
            c.latitud = dec(q, "latitud");
            c.longitud = dec(q, "longitud");
        }
        if ("7".equals(nuevo)) {
            if (dec(q, "distancia") > 0) o.distancia = dec(q, "distancia");
            if (dec(q, "tiempo") > 0) o.tiempo = dec(q, "tiempo");
            Persona cli = personas.get(o.usuario);
            double puntos = dec(q, "puntaje");
            if (cli != null && puntos > 0 && puntos <= 5) {
                cli.calificaciones.add(puntos);
                cli.puntaje = promedio(cli.calificaciones);
            }
        }
        return "1";
    }

    private Object vehiculosLibres() {
        List<Object> r = new ArrayList<>();
        for (Persona c : personas.values()) {
            if (!c.conductor || ocupado(c.id)) continue;
            r.add(obj("id", c.id, "latitud", c.latitud, "longitud", c.longitud,
                    "tiposervicio_id", Integer.parseInt(c.tiposervicio_id)));
        }
        return obj("posicion", r);
    }

    private boolean ocupado(long conductor) {
        for (Orden o : ordenes.values())
            if (o.conductor == conductor && OCUPADO.contains(o.estado)) return true;
        return false;
    }

    private String posicion(Map<String, String> q) {
        Persona p = personas.get(num(q, "id"));
        if (p == null) return "-1";
        p.latitud = dec(q, "latitud");
        p.longitud = dec(q, "longitud");
        return "1";
    }

    /** feini/fefin are yyyy-MM-dd, both days included; newest first. */
    private Object historial(Map<String, String> q) {
        long id = num(q, "id");
        String ini = texto(q, "feini"), fin = q.containsKey("fefin") ? q.get("fefin") : "9999-12-31";
        List<Orden> lista = new ArrayList<>();
        for (Orden o : ordenes.values()) {
            String dia = fecha("yyyy-MM-dd", o.feini);
            if (o.usuario == id && dia.compareTo(ini) >= 0 && dia.compareTo(fin) <= 0) lista.add(o);
        }
        lista.sort((a, b) -> b.feini.compareTo(a.feini));
        List<Object> r = new ArrayList<>();
        for (Orden o : lista)
            r.add(obj("nroservi", o.nroservi, "feini", fecha("dd-MM-yyyy HH:mm", o.feini), "monto", importe(o.importe),
                    "direccion", o.destino, "numdest", o.numdest, "codstserv", o.estado,
                    "idstserv", Integer.parseInt(o.estado)));
        return obj("servicios", r);
    }

    // ---- messages --------------------------------------------------------------------------------

    private String token(Map<String, String> q) {
        Persona p = personas.get(num(q, "id"));
        if (p == null) return "-1";
        p.token = q.get("token");
        return "1";
    }

    private Object enviarMensaje(Map<String, String> q) {
        Persona r = personas.get(num(q, "receptor"));
        if (r == null) return obj("resultado", 0);
        if (r.token == null || r.token.isEmpty()) return obj("resultado", -1);
        Mensaje m = new Mensaje();
        m.emisor = num(q, "emisor");
        m.receptor = r.id;
        m.mensaje = q.get("mensaje");
        m.token = r.token;
        m.fecha = new Date();
        mensajes.add(m);
        return obj("resultado", 1);
    }

    /** The drivers of the user's orders, then whoever exchanged messages with the user. */
    private Object chats(long id) {
        Set<Long> ids = new LinkedHashSet<>();
        for (Orden o : ordenes.values())
            if (o.usuario == id && o.conductor != 0) ids.add(o.conductor);
        for (Mensaje m : mensajes) {
            if (m.emisor == id) ids.add(m.receptor);
            if (m.receptor == id) ids.add(m.emisor);
        }
        ids.remove(id);
        List<Object> r = new ArrayList<>();
        for (long i : ids) {
            Persona p = personas.get(i);
            if (p != null) r.add(obj("id", p.id, "nombre", p.nombrec(), "foto", p.foto));
        }
        return obj("usuario", r);
    }

    // ---- Directions --------------------------------------------------------------------------------

    /** One straight route between the two points: haversine distance, 25 km/h, a two-point polyline. */
    private static Object direcciones(String origen, String destino) {
        // Only "lat,lng" text is read here, while the Directions API also takes addresses and
        // place IDs for origin and destination, which this stub cannot resolve. Every other
        // parameter, such as key, mode or waypoints, is ignored; the real service refuses requests
        // that carry no key.
        double[] a = punto(origen), b = punto(destino);
        // Any value that is not two comma-separated numbers gives NOT_FOUND, the status the real
        // API uses when a location can't be geocoded. Here it also covers a missing parameter,
        // because punto catches the exception that split throws on null.
        if (a == null || b == null) return obj("status", "NOT_FOUND", "routes", lista());
        // The distance is the straight great-circle length between the two points, not a road
        // route as the real API gives, so it comes out shorter than a driven trip between the same
        // points.
        long m = Math.round(metros(a[0], a[1], b[0], b[1]));
        // The duration assumes a fixed 25 km/h (about 6.944 m/s) with no traffic or road data. For
        // example, 5000 m gives round(5000 / 6.944) = 720 s, shown as "12 min".
        long s = Math.round(m / (25 / 3.6));
        String puntos = polilinea(a[0], a[1], b[0], b[1]);
        // Each leg here holds only distance, duration, the two end points and a single step with
        // the polyline. Real legs also carry start_address and end_address, and real steps carry
        // html_instructions and their own distance and duration, none of which appear in this
        // stub.
        Map<String, Object> tramo = obj(
                "distance", obj("value", m, "text", m < 1000 ? m + " m" : String.format(Locale.US, "%.1f km", m / 1000.0)),
                "duration", obj("value", s, "text", Math.max(1, Math.round(s / 60.0)) + " min"),
                "start_location", obj("lat", a[0], "lng", a[1]), "end_location", obj("lat", b[0], "lng", b[1]),
                "steps", lista(obj("polyline", obj("points", puntos))));
        // Exactly one route with one leg is returned. The real reply also has fields such as
        // bounds, summary and geocoded_waypoints, which this stub leaves out, so code that reads
        // them finds nothing.
        return obj("status", "OK", "routes", lista(obj("legs", lista(tramo), "overview_polyline", obj("points", puntos))));
    }

    private static double[] punto(String s) {
        try {
            String[] p = s.split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in metres (haversine, mean Earth radius 6371 km). */
    static double metros(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Google's encoded polyline of lat,lng pairs: 1e5 precision, deltas, zig-zag, 5-bit chunks + 63. */
    static String polilinea(double... latLng) {
        StringBuilder sb = new StringBuilder();
        long antLat = 0, antLng = 0;
        for (int i = 0; i + 1 < latLng.length; i += 2) {
            long lat = Math.round(latLng[i] * 1e5), lng = Math.round(latLng[i + 1] * 1e5);
            cifrar(lat - antLat, sb);
            cifrar(lng - antLng, sb);
            antLat = lat;
            antLng = lng;
        }
        return sb.toString();
    }

    private static void cifrar(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private List<Persona> clientes() {
        List<Persona> r = new ArrayList<>();
        for (Persona p : personas.values()) if (!p.conductor) r.add(p);
        return r;
    }

    private Persona cliente(long id) {
        Persona p = personas.get(id);
        return p != null && !p.conductor ? p : null;
    }

    private Persona conductor(long id) {
        Persona p = personas.get(id);
        return p != null && p.conductor ? p : null;
    }

    private Tarifa tarifa(String id) {
        for (Tarifa t : tarifas) if (t.id.equals(id)) return t;
        return null;
    }

    private static double promedio(List<Double> v) {
        double s = 0;
        for (double x : v) s += x;
        return s / v.size();
    }

    private static String puntaje(Persona p) { return String.format(Locale.US, "%.1f", p.puntaje); }

    /** 15000.0 as "15000", 12.5 as "12.50". */
    private static String importe(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v);
    }

    private static String fecha(String patron, Date d) { return new SimpleDateFormat(patron, Locale.US).format(d); }

    private static String texto(Map<String, String> q, String k) { return q.containsKey(k) ? q.get(k) : ""; }

    private static double dec(Map<String, String> q, String k) {
        try {
            return Double.parseDouble(q.get(k));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long num(Map<String, String> q, String k) { return (long) dec(q, k); }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<Object> lista(Object... v) { return new ArrayList<>(Arrays.asList(v)); }
}
