/*
 * Checks small pieces of the coroutine support one by one. It covers how MainDispatchers picks, or
 * fails to pick, its main dispatcher from service-declared factories; how a ThreadLocalElement
 * swaps thread-local values and acts as a context element; how a DelegatingContinuation resumes
 * its caller; and assorted helpers. The dispatcher tests read static state: LowFactory.chosen is
 * set by whichever factory's createDispatcher runs. The failure test loads MainDispatchers afresh
 * in its own class loader, so its static initialisation runs again apart from the test's copy.
 */
package app.coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.concurrent.MainDispatcher;
import app.continuation.Continuation;
import app.continuation.CoroutineContext;
import app.continuation.EmptyContext;
import app.coroutines.core.JobCancellation;
import app.functions.Function2;
import app.frames.StackFrame;
import app.results.ResultUtils;
import app.scheduler.Worker;

import channels.ClosedReceiveException;
import channels.ClosedSendException;
import channels.WaiterEntry;

import okhttp3.Address;
import okhttp3.Authenticator;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.Protocol;
import okhttp3.Route;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.net.SocketFactory;

public class CoroutineSupportTest {

    /** The factories this test declares in META-INF/services, in that order. */
    public static class LowFactory implements MainDispatcherFactory {
        /**
         * Static so the test can see which factory instance MainDispatchers called; every subclass
         * shares it.
         */
        static LowFactory chosen;
        final MainDispatcher dispatcher = new MainDispatcher() { };
        List<?> given;

        @Override
        public MainDispatcher createDispatcher(List allFactories) {
            chosen = this;
            given = allFactories;
            return dispatcher;
        }

        @Override
        public int loadPriority() {
            return 1;
        }

        @Override
        public String hintOnError() {
            return "";
        }
    }

    public static class HighFactory extends LowFactory {
        @Override
        public int loadPriority() {
            return 2;
        }
    }

    /**
     * Shares priority 2 with HighFactory, so the test depends on a tie going to the factory
     * declared first.
     */
    public static class TiedFactory extends HighFactory {
    }

    public static class FailingFactory extends LowFactory {
        @Override
        public MainDispatcher createDispatcher(List allFactories) {
            // Makes MainDispatchers' initialisation fail, so the test can check that this cause
            // comes through.
            throw new IllegalStateException("no main thread");
        }

        @Override
        public int loadPriority() {
            return 10;
        }
    }

    @Test
    public void theMainDispatcherComesFromTheFirstFactoryOfHighestPriority() {
        final MainDispatcher main = MainDispatchers.main;
        assertSame(LowFactory.chosen.dispatcher, main);
        assertEquals(HighFactory.class, LowFactory.chosen.getClass());
        // The list given to createDispatcher is expected to hold all three declared factories, not
        // just the winner.
        assertEquals(3, LowFactory.chosen.given.size());
    }

    private static Throwable initialisationFailure(URL... classPath) throws Exception {
        // Its parent is the platform loader, so MainDispatchers is loaded anew and its static
        // initialiser runs with only the given paths in view.
        try (URLClassLoader loader = new URLClassLoader(classPath, ClassLoader.getPlatformClassLoader())) {
            Class.forName(MainDispatchers.class.getName(), true, loader);
            return null;
        } catch (ExceptionInInitializerError error) {
            return error.getCause();
        }
    }

    @Test
    public void withoutAWorkingFactoryMainDispatchersFailsToInitialiseWithTheCause() throws Exception {
        final URL classes = MainDispatchers.class.getProtectionDomain().getCodeSource().getLocation();
        // With only the main classes on the path, no factory is found.
        assertTrue(initialisationFailure(classes).getMessage().startsWith("Module with the Main dispatcher is missing"));

        final Path services = Files.createTempDirectory("services");
        final Path declared = services.resolve("META-INF/services/" + MainDispatcherFactory.class.getName());
        Files.createDirectories(declared.getParent());
        // A service file naming only FailingFactory; the test classes are added to the path so
        // that name can be loaded.
        Files.write(declared, List.of(FailingFactory.class.getName()));
        final URL testClasses = CoroutineSupportTest.class.getProtectionDomain().getCodeSource().getLocation();
        // The initialiser's failure wraps the factory's own exception, hence getCause twice.
        assertEquals("no main thread",
                initialisationFailure(classes, testClasses, services.toUri().toURL()).getCause().getMessage());
    }

    @Test
    public void aThreadLocalElementSwapsItsValueAndWorksByKey() {
        final ThreadLocal<Integer> local = new ThreadLocal<>();
        local.set(1);
        final ThreadLocalElement element = new ThreadLocalElement(5, local);

        // swapValue installs 5 in the thread local and returns the 1 it held; setValue then puts
        // that 1 back.
        final Object old = element.swapValue(EmptyContext.INSTANCE);
        assertEquals(1, old);
        assertEquals(Integer.valueOf(5), local.get());
        element.setValue(old);
        assertEquals(Integer.valueOf(1), local.get());

        // Keys compare by their ThreadLocal: a new key over the same local finds the element, and
        // one over another local finds nothing.
        final ThreadLocalKey sameKey = new ThreadLocalKey(local);
        final ThreadLocalKey otherKey = new ThreadLocalKey(new ThreadLocal<>());
        assertSame(element, element.get(sameKey));
        assertNull(element.get(otherKey));
        assertSame(EmptyContext.INSTANCE, element.minusKey(sameKey));
        assertSame(element, element.minusKey(otherKey));
        // fold applies the function once, to the accumulator and this element: "x" + "+" + 5.
        assertEquals("x+5", element.fold("x", (Function2) (acc, e) -> acc + "+" + ((ThreadLocalElement) e).value));

        final ThreadLocalElement other = new ThreadLocalElement(7, new ThreadLocal<>());
        final CoroutineContext both = element.plus(other);
        assertSame(element, both.get(sameKey));
        assertSame(other, both.get(other.getKey()));
        final ThreadLocalElement replacement = new ThreadLocalElement(9, local);
        // Adding an element whose key is already present replaces the old element, while the other
        // element stays.
        final CoroutineContext replaced = both.plus(replacement);
        assertSame(replacement, replaced.get(sameKey));
        assertSame(other, replaced.minusKey(sameKey));
    }

    /** A continuation that keeps what it was resumed with. */
    static final class Caller implements Continuation, StackFrame {
        final List<Object> results = new ArrayList<>();

        @Override
        public void resumeWith(Object result) {
            results.add(result);
        }

        @Override
        public StackFrame getCallerFrame() {
            // No frame above this one, so a walk up the caller frames stops here.
            return null;
        }
    }

    @Test
    public void aDelegatingContinuationResumesItsCallerWithTheResult() {
        final Caller caller = new Caller();
        final DelegatingContinuation done = new DelegatingContinuation(caller, EmptyContext.INSTANCE);
        assertSame(caller, done.getCallerFrame());
        // Only the first result reaches the caller; the second resume is dropped and the
        // continuation is no longer active.
        done.resumeWith("value");
        done.resumeWith("again");
        assertEquals(List.of("value"), caller.results);
        assertFalse(done.isActive());

        final Caller other = new Caller();
        final DelegatingContinuation cancelled = new DelegatingContinuation(other, EmptyContext.INSTANCE);
        // Cancelling with no cause still resumes the caller, with a failure result holding a
        // JobCancellation.
        cancelled.cancel(null);
        assertTrue(ResultUtils.exceptionOrNull(other.results.get(0)) instanceof JobCancellation);
    }

    @Test
    public void theSmallPieces() throws Exception {
        final ResizableArray array = new ResizableArray(4);
        final Worker worker = new Worker();
        // Starting from 4 slots, writing index 9 gives size 10, and writing index 10 next gives 20
        // rather than 11; reading past the end gives null.
        array.set(9, worker);
        assertEquals(10, array.size());
        assertSame(worker, array.get(9));
        assertNull(array.get(42));
        array.set(10, worker);
        assertEquals(20, array.size());

        assertEquals("<abc>", new TaggedCollection("abc").toString());
        // The number passed picks what the collection holds: 2 gives a ConnectionPool, 3 a set of
        // routes.
        assertTrue(new TaggedCollection(2).value instanceof ConnectionPool);
        final TaggedCollection routes = new TaggedCollection(3);
        // A plain-HTTP route to an unresolved address, enough to store in the route set and remove
        // again.
        final Route route = new Route(new Address("example.org", 80, Dns.SYSTEM, SocketFactory.getDefault(), null, null,
                null, Authenticator.NONE, null, List.of(Protocol.HTTP_1_1), List.of(ConnectionSpec.CLEARTEXT),
                ProxySelector.getDefault()), Proxy.NO_PROXY, InetSocketAddress.createUnresolved("example.org", 80));
        ((Set<Route>) routes.value).add(route);
        routes.removeRoute(route);
        assertTrue(((Set<?>) routes.value).isEmpty());

        final Resumable resumable = new Resumable() {
            @Override
            public Object resume(Object object) {
                return object;
            }
        };
        // The default text of a Resumable is "@" followed by lowercase hex digits.
        assertTrue(resumable.toString().matches("@[0-9a-f]+"));
        assertEquals("WaiterEB(null)", new WaiterEntry(null).toString());
        assertEquals(0, StackTraceRecovery.recoveryEnabled);
        // Code that catches NoSuchElementException therefore also catches a receive on a closed
        // channel.
        assertTrue(new ClosedReceiveException() instanceof NoSuchElementException);
        assertEquals("Channel was closed", new ClosedSendException().getMessage());
    }
}
