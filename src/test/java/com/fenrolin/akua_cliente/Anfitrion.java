package com.fenrolin.akua_cliente;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrolin.akua_cliente.controllers.UsuarioController;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import backend.Servidor;

/**
 * Test helpers: the backend replacement in-process, the app pointed at it, and a wait that idles
 * the main looper while Retrofit and the stand-ins answer.
 */
public final class Anfitrion {

    private Anfitrion() {
    }

    /** A fresh server from the seed data, with the app's settings and stored address pointed at it. */
    public static Servidor servidor() {
        System.setProperty("java.vm.name", "Dalvik"); // Retrofit's Android platform: callbacks on the main looper
        Servidor servidor = Servidor.iniciar(0);
        System.setProperty("akua.servidor", servidor.url());
        System.setProperty("akua.directions", servidor.url() + "maps/api/directions/");
        UsuarioController.setIP("127.0.0.1:" + servidor.puerto() + "/");
        return servidor;
    }

    /**
     * A server that answers every request with the given status and body (an error status, a
     * non-numeric text), with the app's stored address pointed at it; stop it with stop(0).
     */
    public static HttpServer averiado(int codigo, String cuerpo) {
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            byte[] b = cuerpo.getBytes(StandardCharsets.UTF_8);
            s.createContext("/", ex -> {
                ex.sendResponseHeaders(codigo, b.length == 0 ? -1 : b.length);
                try (OutputStream o = ex.getResponseBody()) {
                    o.write(b);
                }
            });
            s.start();
            UsuarioController.setIP("127.0.0.1:" + s.getAddress().getPort() + "/");
            return s;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void esperar(Callable<Boolean> condicion) {
        long fin = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condicion.call()) {
                    return;
                }
                if (System.currentTimeMillis() > fin) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
