/*
 * Exercises MLet class loading against a fresh MBeanServer, using jars built during the test:
 * source strings are compiled with the system Java compiler and packed, with any extra entries,
 * into jars under a temporary folder. Tests cover reading MLet text files into registered MBeans,
 * per-tag failures, URL handling, class loading through another MLet via the default loader
 * repository, native library extraction, and externalization. Every name in the registered list is
 * unregistered after each test, whether it was added by registerMLet or by a test itself.
 */
package tests.loading;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ServiceNotFoundException;
import javax.management.loading.DefaultLoaderRepository;
import javax.management.loading.MLet;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MLetTest
{
    /**
     * A fresh folder per test; beans.jar sits in its root beside the MLet files, where their
     * relative ARCHIVE names point.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * newMBeanServer keeps no reference in the factory, so each test instance works on its own
     * server.
     */
    private final MBeanServer server = MBeanServerFactory.newMBeanServer();

    private final List<ObjectName> registered = new ArrayList<ObjectName>();

    /** Unregistering takes the MLets out of the default loader repository again. */
    @After
    public void unregister() throws Exception
    {
        for (ObjectName name : registered)
            server.unregisterMBean(name);
    }

    /**
     * Compiles the sources (class name to code) and puts the classes, and the other entries given,
     * in a new jar.
     */
    private URL jar(String jarName, Map<String, String> sources, Map<String, byte[]> entries)
            throws Exception
    {
        // Compiled classes go to one folder and sources to another, so only class files are walked
        // into the jar.
        File classes = folder.newFolder();
        Path sourceFolder = folder.newFolder().toPath();
        List<String> args = new ArrayList<String>(List.of("-d", classes.getPath()));
        for (Map.Entry<String, String> source : sources.entrySet())
        {
            // A class name such as mla.Counter becomes mla/Counter.java, a file named after its
            // public class as javac requires.
            Path file = sourceFolder.resolve(source.getKey().replace('.', '/') + ".java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, source.getValue());
            args.add(file.toString());
        }
        // With no sources the compiler is not run; a compile error returns nonzero and fails the
        // test here.
        if (!sources.isEmpty())
            assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                    args.toArray(new String[0])));
        // The TreeMap orders the jar entries by name; a compiled class overwrites an extra entry
        // with the same name.
        Map<String, byte[]> all = new TreeMap<String, byte[]>(entries);
        try (var files = Files.walk(classes.toPath()))
        {
            // Casting the stream's iterator method to Iterable allows a for-each loop. Entry names
            // use forward slashes on every platform, so mla\Counter.class on Windows becomes
            // mla/Counter.class.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
                all.put(classes.toPath().relativize(file).toString().replace(File.separatorChar,
                        '/'), Files.readAllBytes(file));
        }
        // Named by the caller so MLet text can refer to the jar; a second call with the same name
        // overwrites the first jar.
        File jar = new File(folder.getRoot(), jarName);
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
        {
            for (Map.Entry<String, byte[]> entry : all.entrySet())
            {
                out.putNextEntry(new JarEntry(entry.getKey()));
                out.write(entry.getValue());
            }
        }
        return jar.toURI().toURL();
    }

    /**
     * Two classes per package: a Standard MBean interface and a Serializable implementation whose
     * constructor takes (int, String), matching the ARG tags. Each test passes its own package so
     * that class names differ between tests.
     */
    private static Map<String, String> counterSources(String pkg)
    {
        return Map.of(pkg + ".CounterMBean", "package " + pkg + "; public interface CounterMBean"
                + " { int getCount(); String getLabel(); }", pkg + ".Counter", "package " + pkg
                + "; public class Counter implements CounterMBean, java.io.Serializable {"
                + " private final int count; private final String label;"
                + " public Counter(int count, String label) { this.count = count; this.label = label; }"
                + " public int getCount() { return count; } public String getLabel() { return label; } }");
    }

    private MLet registerMLet(MLet mlet, String name) throws Exception
    {
        // With a null name the MLet picks its own, which externalizedMLetKeepsItsURLsAndName
        // checks is the default domain with type=MLet.
        ObjectName objectName = server.registerMBean(mlet, name == null ? null
                : new ObjectName(name)).getObjectName();
        registered.add(objectName);
        return mlet;
    }

    @Test
    public void getMBeansFromURLLoadsEveryEntryOfAnMLetFile() throws Exception
    {
        // classes.jar is read by a loader with a null parent, so Counter comes from that jar
        // rather than from the test's class path; serializing the instance gives bytes for
        // beans.jar to carry.
        URL classes = jar("classes.jar", counterSources("mla"), Map.of());
        Object counter;
        try (URLClassLoader loader = new URLClassLoader(new URL[] { classes }, null))
        {
            counter = loader.loadClass("mla.Counter").getConstructor(int.class, String.class)
                    .newInstance(7, "serialized");
        }
        ByteArrayOutputStream ser = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(ser))
        {
            out.writeObject(counter);
        }
        // beans.jar holds the same compiled classes plus the serialized instance, so the OBJECT
        // tag can be read back with classes from this jar.
        jar("beans.jar", counterSources("mla"), Map.of("mla/counter.ser", ser.toByteArray()));
        Path mletFile = folder.getRoot().toPath().resolve("beans.mlet");
        // Mixes upper and lower case tags and attributes, quoted and unquoted values, and a .class
        // suffix on CODE. Of the four MLET tags, the third names a class not in the jar and the
        // fourth has no ARCHIVE, so two results are Throwables.
        Files.writeString(mletFile, "<html>Beans\n"
                + "<MLET CODE=\"mla.Counter.class\" ARCHIVE=\"beans.jar\" NAME=\"test:id=code\">\n"
                + "  <ARG TYPE=int VALUE=\"42\"> <arg type=\"java.lang.String\" value=\"made\">\n"
                + "</MLET>\n"
                + "<mlet object=mla/counter.ser archive='beans.jar' name=test:id=object></mlet>\n"
                + "<MLET CODE=mla.Missing ARCHIVE=beans.jar NAME=test:id=missing></MLET>\n"
                + "<MLET CODE=mla.Counter NAME=test:id=broken></MLET>\n</html>");
        MLet mlet = registerMLet(new MLet(), "test:type=MLet");

        // The set holds an ObjectInstance for each created MBean and the Throwable for each failed
        // tag, so 4 counts both kinds.
        Set<?> result = mlet.getMBeansFromURL(mletFile.toUri().toURL());
        assertEquals(4, result.size());
        List<String> failures = new ArrayList<String>();
        for (Object item : result)
        {
            if (item instanceof ObjectInstance)
                registered.add(((ObjectInstance) item).getObjectName());
            else
                failures.add(item.getClass().getSimpleName());
        }
        // Sorting by simple name makes the check independent of set order: the missing class gives
        // ClassNotFoundException, the tag without ARCHIVE IllegalArgumentException.
        failures.sort(null);
        assertEquals(List.of("ClassNotFoundException", "IllegalArgumentException"), failures);
        ObjectName code = new ObjectName("test:id=code");
        // The ARG values reached the constructor as int 42 and String made, and the server reports
        // the MLet as the loader of the MBean it created.
        assertEquals(42, server.getAttribute(code, "Count"));
        assertEquals("made", server.getAttribute(code, "Label"));
        assertSame(mlet, server.getClassLoaderFor(code));
        // The OBJECT tag restored the serialized Counter with the label it had before
        // serialization.
        assertEquals("serialized", server.getAttribute(new ObjectName("test:id=object"), "Label"));

        Path one = Files.writeString(folder.getRoot().toPath().resolve("one.mlet"),
                "<MLET CODE=mla.Counter ARCHIVE=beans.jar NAME=test:id=string>"
                        + "<ARG TYPE=int VALUE=1><ARG TYPE=java.lang.String VALUE=s></MLET>");
        // The String overload; one tag gives a set with one element.
        ObjectInstance string = (ObjectInstance) mlet.getMBeansFromURL(one.toUri().toString())
                .iterator().next();
        registered.add(string.getObjectName());
        assertEquals(new ObjectName("test:id=string"), string.getObjectName());
        Path empty = Files.writeString(folder.getRoot().toPath().resolve("empty.mlet"), "<html/>");
        // A string that is no URL and a file with no MLET tag both raise ServiceNotFoundException
        // instead of giving an empty set.
        for (String url : new String[] { "no url", empty.toUri().toString() })
        {
            try
            {
                mlet.getMBeansFromURL(url);
                fail(url);
            }
            catch (ServiceNotFoundException expected)
            {}
        }
    }

    @Test
    public void mletLoadsFromItsURLsAndThroughTheRepository() throws Exception
    {
        // Both are registered, which places each in the default loader repository.
        MLet first = registerMLet(new MLet(), "test:type=MLet,id=first");
        MLet second = registerMLet(new MLet(), "test:type=MLet,id=second");
        try
        {
            // addURL(String) rejects text that is not a URL with ServiceNotFoundException.
            first.addURL("no url");
            fail();
        }
        catch (ServiceNotFoundException expected)
        {}
        URL own = jar("own.jar", counterSources("mlb"), Map.of());
        first.addURL(own.toString());
        URL other = jar("other.jar", Map.of("mlc.Other", "package mlc; public class Other {}"),
                Map.of());
        second.addURL(other);
        assertArrayEquals(new URL[] { own }, first.getURLs());
        // Classes from its own jar are defined by first itself; mlc.Other, absent from first's
        // URLs, is found through the repository and defined by second.
        assertSame(first, first.loadClass("mlb.Counter").getClassLoader());
        assertSame(second, first.loadClass("mlc.Other").getClassLoader());
    }

    @Test
    public void defaultLoaderRepositoryLoadsThroughItsLoaders() throws Exception
    {
        MLet mlet = registerMLet(new MLet(), "test:type=MLet");
        mlet.addURL(jar("repository.jar", Map.of("mld.Found", "package mld; public class Found {}"),
                Map.of()));
        // repository.jar is reachable only through this MLet, so the class it finds is defined by
        // the MLet.
        assertSame(mlet, DefaultLoaderRepository.loadClass("mld.Found").getClassLoader());
        // Skipping the given loader still leaves java.lang.String loadable.
        assertSame(String.class, DefaultLoaderRepository.loadClassWithout(mlet, "java.lang.String"));
        try
        {
            // With the only loader holding mld.Found skipped, the lookup fails and the message
            // names the class.
            DefaultLoaderRepository.loadClassWithout(mlet, "mld.Found");
            fail();
        }
        catch (ClassNotFoundException expected)
        {
            assertTrue(expected.getMessage().contains("mld.Found"));
        }
    }

    /** Reaches the protected findLibrary. */
    public static class LibraryMLet extends MLet
    {
        public LibraryMLet(URL[] urls)
        {
            super(urls);
        }

        public String library(String name)
        {
            return findLibrary(name);
        }
    }

    @Test
    public void nativeLibraryIsCopiedOutOfTheJarIntoTheLibraryDirectory() throws Exception
    {
        // The platform file name for the library, for example libdemo.so on Linux, used as the jar
        // entry so the lookup finds it.
        String mapped = System.mapLibraryName("demo");
        byte[] content = "not really a library".getBytes(StandardCharsets.UTF_8);
        LibraryMLet mlet = new LibraryMLet(new URL[] { jar("native.jar", Map.of(),
                Map.of(mapped, content)) });
        // Before a library directory is set, the test expects no path.
        assertNull(mlet.library("demo"));
        File directory = folder.newFolder("lib");
        mlet.setLibraryDirectory(directory.getPath());
        // Once it is set, the entry is copied into that directory and the returned path points to
        // the copy, with the same bytes.
        String path = mlet.library("demo");
        assertEquals(new File(directory, mapped).getPath(), path);
        assertArrayEquals(content, Files.readAllBytes(Path.of(path)));
        // A name with no entry in the jar gives null.
        assertNull(mlet.library("absent"));

        // The same bytes placed in a class directory instead of a jar, with its own library
        // directory.
        File classes = folder.newFolder("classes");
        Files.write(new File(classes, mapped).toPath(), content);
        LibraryMLet fromDirectory = new LibraryMLet(new URL[] { classes.toURI().toURL() });
        fromDirectory.setLibraryDirectory(folder.newFolder("lib2").getPath());
        assertNull("only jars are searched", fromDirectory.library("demo"));
    }

    @Test
    public void externalizedMLetKeepsItsURLsAndName() throws Exception
    {
        // The file is never opened here, so it need not exist.
        URL url = new URL("file:/tmp/a.jar");
        // Registered with a null name, so registered.get(0) is the name the MLet chose and
        // registered.get(1) is the external one.
        registerMLet(new MLet(), null);
        assertTrue(server.isRegistered(new ObjectName(server.getDefaultDomain() + ":type=MLet")));
        MLet mlet = registerMLet(new MLet(new URL[] { url }), "test:type=MLet,id=external");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            mlet.writeExternal(out);
        }
        MLet copy = new MLet();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
        {
            // readExternal on a fresh, unregistered MLet restores the URLs written by the
            // original.
            copy.readExternal(in);
        }
        assertArrayEquals(new URL[] { url }, copy.getURLs());
        // The first object the copy writes is compared with the original's registered name,
        // showing readExternal kept that name.
        bytes.reset();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            copy.writeExternal(out);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
        {
            assertEquals(registered.get(1), in.readObject());
        }
    }

    @Test
    public void tagsThatBreakTheFormatEachGiveTheirThrowable() throws Exception
    {
        // Four tags, each broken in one way: CODE together with OBJECT, neither of them, an ARG
        // without VALUE, and a NAME that does not parse as an ObjectName.
        Path mletFile = Files.writeString(folder.getRoot().toPath().resolve("broken.mlet"),
                "<MLET CODE=a.B OBJECT=b.ser ARCHIVE=x.jar></MLET>"
                        + "<MLET ARCHIVE=x.jar></MLET>"
                        + "<MLET CODE=a.B ARCHIVE=x.jar><ARG TYPE=int></MLET>"
                        + "<MLET CODE=a.B ARCHIVE=x.jar NAME=\"no name\"></MLET>");
        MLet mlet = registerMLet(new MLet(), "test:type=MLet");
        Set<?> result = mlet.getMBeansFromURL(mletFile.toUri().toURL());
        // Each broken tag gives its own IllegalArgumentException in the result instead of ending
        // the whole load.
        assertEquals(4, result.size());
        for (Object item : result)
            assertTrue(item.toString(), item instanceof IllegalArgumentException);
    }
}
