/*
 * Exercises the reflection and stream helpers without any SDK setup. ReflectUtils turns a JSON
 * array into a list of method calls and applies them in order to a target object. A step with
 * setTargetToReturn true replaces the target with its return value. A step with false calls the
 * method and keeps the same target. The chain's result is the last step's return value. If the
 * whole chain fails, the result is null. StreamUtils unzips gzip bytes, passing other bytes
 * through unchanged, and turns several input types into text.
 */
package com.vivo.unionsdk.sec.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.vivo.unionsdk.sec.core.reflect.ReflectUtils;
import com.vivo.unionsdk.sec.core.stream.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecCoreTest {
    /**
     * Traced on StringBuilder "abde": append("-tail") makes "abde-tail" and keeps the builder;
     * length is called and ignored; toString makes the String the target; substring(2,6) gives
     * "de-t". An int argument may be given as 2 or as the string "6".
     */
    private static final String CHAIN = "[{\"name\":\"append\",\"paramTypes\":[\"java.lang.String\"],\"args\":[\"-tail\"],"
            + "\"setTargetToReturn\":false},{\"name\":\"length\",\"setTargetToReturn\":false},"
            + "{\"name\":\"toString\",\"setTargetToReturn\":true},"
            + "{\"name\":\"substring\",\"paramTypes\":[\"int\",\"int\"],\"args\":[2,\"6\"],\"setTargetToReturn\":true}]";

    @Test
    public void reflectUtilsParsesAMethodCallConfigAndInvokesTheChain() {
        assertEquals("de-t", ReflectUtils.invokeChain(new StringBuilder("abde"), ReflectUtils.parseMethodCalls(CHAIN)));
        List<String> wanted = Arrays.asList("zz", "e-t");
        assertTrue(ReflectUtils.jsonFieldContainsAny(new StringBuilder("abde"), CHAIN, wanted, false));
        // On "abcd" the chain yields "cd-t", which holds neither "zz" nor "e-t".
        assertFalse(ReflectUtils.jsonFieldContainsAny(new StringBuilder("abcd"), CHAIN, wanted, true));
        // This config has no setTargetToReturn, so it does not parse, and the call returns its
        // last argument, true.
        assertTrue(ReflectUtils.jsonFieldContainsAny(new StringBuilder("abde"), "[{\"name\":\"toString\"}]", wanted, true));
        String trim = "[{\"name\":\"trim\",\"setTargetToReturn\":true}]";
        // Trimming gives "12345", which is at most 12345; 12346 is not.
        assertTrue(ReflectUtils.jsonLongAtMost(" 12345 ", trim, 12345));
        assertFalse(ReflectUtils.jsonLongAtMost(" 12346 ", trim, 12345));
        assertFalse(ReflectUtils.jsonLongAtMost(12L, "[{\"name\":\"longValue\",\"setTargetToReturn\":true}]", 20));
    }

    @Test
    public void aChainFailsAsAWholeToNull() {
        // One bad step, here a missing setTargetToReturn or an unknown parameter type, makes the
        // whole parse null.
        assertNull(ReflectUtils.parseMethodCalls("[{\"name\":\"toString\"}]"));
        assertNull(ReflectUtils.parseMethodCalls("[{\"name\":\"x\",\"paramTypes\":[\"no.such.Type\"],\"setTargetToReturn\":true}]"));
        assertNull(ReflectUtils.invokeChain("a", ReflectUtils.parseMethodCalls(
                "[{\"name\":\"concat\",\"args\":[null],\"setTargetToReturn\":true}]")));
        assertNull(ReflectUtils.invokeChain("a", ReflectUtils.parseMethodCalls(
                "[{\"name\":\"noSuchMethod\",\"setTargetToReturn\":true}]")));
        // A null argument, an unknown method or an empty chain each yield null.
        assertNull(ReflectUtils.invokeChain("a", Collections.emptyList()));
        // The boolean parameter turns "TRUE" into true, so the builder holds "true". The final
        // equals returns Boolean.TRUE, which shows that the last step's result is what comes back.
        assertEquals(Boolean.TRUE, ReflectUtils.invokeChain(new StringBuilder(), ReflectUtils.parseMethodCalls(
                "[{\"name\":\"append\",\"paramTypes\":[\"boolean\"],\"args\":[\"TRUE\"],\"setTargetToReturn\":false},"
                + "{\"name\":\"toString\",\"setTargetToReturn\":true},{\"name\":\"equals\",\"paramTypes\":[\"java.lang.Object\"],"
                + "\"args\":[\"true\"],\"setTargetToReturn\":true}]")));
    }

    @Test
    public void matchHelpers() {
        // The pattern may match anywhere in the text, and an empty pattern gives false.
        assertTrue(ReflectUtils.matchesPattern("build 123", "\\d+"));
        assertFalse(ReflectUtils.matchesPattern("build", ""));
        // Matching ignores case, and the matches are joined with ";".
        assertEquals("ab;AB", ReflectUtils.findAllMatches("xabyABz", "ab"));
        assertEquals("a;b", ReflectUtils.join(Arrays.asList("a", "b"), ";"));
        assertTrue(ReflectUtils.containsAnyOf("hello", Arrays.asList("x", "ell")));
        assertTrue(ReflectUtils.matchesAnySubstring("hello", Arrays.asList("lo"), false));
        assertFalse(ReflectUtils.matchesAnySubstring("hello", Arrays.asList("x"), true));
        // A value that is not a string returns the last argument instead of being searched.
        assertTrue(ReflectUtils.matchesAnySubstring(5, Arrays.asList("x"), true));
    }

    @Test
    public void streamUtilsGunzipsAndReads() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write("zipped text".getBytes(StandardCharsets.UTF_8));
        }
        byte[] zipped = bytes.toByteArray();
        // Gzip bytes are unzipped; other bytes come back unchanged.
        assertEquals("zipped text", new String(StreamUtils.gunzip(zipped), StandardCharsets.UTF_8));
        byte[] plain = "plain".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(plain, StreamUtils.gunzip(plain));
        assertEquals("zipped text", StreamUtils.readText(zipped, "gzip"));
        assertEquals("plain", StreamUtils.readText(plain, "gzip"));
        // A stream is read line by line, and each line ends with "\r\n", the last one too. A
        // String is returned as it is, and any other type gives "".
        assertEquals("a\r\nb\r\n", StreamUtils.readText(new ByteArrayInputStream("a\nb".getBytes(StandardCharsets.UTF_8)), null));
        assertEquals("s", StreamUtils.readText("s", null));
        assertEquals("", StreamUtils.readText(1, null));
        assertArrayEquals(zipped, StreamUtils.readAllBytes(new ByteArrayInputStream(zipped)));
    }

    @Test
    public void buildVersionLevelIsTheSystemsOnAReleaseBuild() {
        assertEquals(Build.VERSION.SDK_INT, BuildVersion.sdkLevel);
    }
}
