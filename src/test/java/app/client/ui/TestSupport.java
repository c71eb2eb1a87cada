/*
 * Starts throwaway HTTP servers on loopback and runs code on the Swing event thread. Tests start a
 * server with serve, pass its address to the client under test and answer paths with reply.
 * waitUntil polls a condition through onEdt, and find searches the component stream built by all.
 */
package app.client.ui;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

/**
 * Local HTTP servers and event-thread helpers shared by the tests.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Serves each path with its handler on a free loopback port; the body of the last request is kept in received. */
    public static HttpServer serve(AtomicReference<String> received, Map<String, HttpHandler> routes) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        routes.forEach((path, handler) -> server.createContext(path, exchange -> {
            // The body is read in full before the route's handler runs, so handlers see a drained
            // stream. Every request overwrites received, and a bodyless GET stores an empty
            // string.
            received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            handler.handle(exchange);
        }));
        server.start();
        return server;
    }

    public static HttpHandler reply(int status, String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        return exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        };
    }

    public static URI address(HttpServer server) {
        return URI.create("http://localhost:" + server.getAddress().getPort());
    }

    public static <T> T onEdt(Callable<T> action) throws Exception {
        FutureTask<T> task = new FutureTask<>(action);
        SwingUtilities.invokeLater(task);
        // Waits at most ten seconds, and an exception thrown by the action arrives wrapped in an
        // ExecutionException. Called from the event thread itself, this blocks until the timeout,
        // because the task is queued behind the caller.
        return task.get(10, TimeUnit.SECONDS);
    }

    /** Polls the condition on the event thread for up to ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        // The deadline is checked only after a false result, so the condition is always evaluated
        // at least once.
        while (!onEdt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
        return all(root).filter(type::isInstance).map(type::cast).filter(match).findFirst()
                .orElseThrow(() -> new AssertionError("no " + type.getSimpleName() + " found"));
    }

    /**
     * Pre-order walk: a component comes before its children, which follow getComponents order, so
     * find returns the first match in depth-first order.
     */
    private static Stream<Component> all(Component component) {
        Stream<Component> self = Stream.of(component);
        if (!(component instanceof Container container)) {
            return self;
        }
        return Stream.concat(self, List.of(container.getComponents()).stream().flatMap(TestSupport::all));
    }
}
