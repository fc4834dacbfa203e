/*
 * Runs reflection chains described in JSON and applies string tests to their results.
 * parseMethodCalls turns a JSON array into MethodCall objects through buildMethodCall, which
 * resolves type names and converts arguments with coerceArg. invokeChain then calls each method in
 * turn on a root object, optionally moving the target to each return value. jsonFieldContainsAny
 * and jsonLongAtMost combine both steps and turn any parse or invocation failure into a fixed
 * boolean answer. The remaining methods are standalone regex, substring and join helpers.
 */
package com.vivo.unionsdk.sec.core.reflect;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReflectUtils {

    /**
     * Looks up only public methods, inherited ones included, by exact parameter types; a missing
     * method's checked exception is rethrown unchecked and ends up in invokeChain's catch.
     */
    @SneakyThrows
    private static Method findMethod(Class<?> startClass,String name,Class<?>[] params){
        Method m = startClass.getMethod(name,params);
        m.setAccessible(true);
        return m;
    }

    /**
     * Case-sensitive and uses find, so a match anywhere in the text counts: text "abc" with regex
     * "b" gives true. Empty text or regex gives false.
     */
    public static boolean matchesPattern(String text,String regex){
        if(TextUtils.isEmpty(regex) || TextUtils.isEmpty(text)) return false;
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        return m.find();
    }

    // Invokes each call on the current target; returns null on any failure or when there are no calls.
    public static Object invokeChain(Object root,List<MethodCall> calls){
        if (root == null) {
            return null;
        }
        if (calls == null) {
            return null;
        }
        try {
            Object current = root;
            for (int i = 0; i < calls.size(); i++) {
                MethodCall call = calls.get(i);
                Class<?> cls = current.getClass();
                // A null argument is refused when no parameter types are declared; the exception
                // is swallowed below, so the whole chain yields null.
                if (containsNull(call.args)) {
                    Class<?>[] types = call.paramTypes;
                    if (types == null || types.length == 0) {
                        throw new IllegalArgumentException("Null argument present for " + call.name);
                    }
                }
                Method m = findMethod(cls, call.name, call.paramTypes);
                Object result = m.invoke(current, call.args);
                // A null return keeps the previous target. A chain of getA then toString, both
                // with setTargetToReturn, yields root.getA().toString(), and if no call moves the
                // target the root itself is returned.
                if (call.setTargetToReturn && result != null) {
                    current = result;
                }
            }
            return calls.isEmpty() ? null : current;
        } catch (Throwable e) {
        }
        return null;
    }

    private static boolean containsNull(Object[] arr){
        for(Object o:arr){
            if(o==null) return true;
        }
        return false;
    }

    @SneakyThrows
    public static MethodCall buildMethodCall(String name,List<String> typeNames,List<Object> argValues,boolean setTargetToReturn){
        Class<?>[] paramTypes;
        if (typeNames == null || typeNames.isEmpty()) {
            paramTypes = new Class<?>[0];
        } else {
            paramTypes = new Class<?>[typeNames.size()];
            for (int i = 0; i < typeNames.size(); i++) {
                String typeName = typeNames.get(i);
                if (typeName.equals("int")) {
                    paramTypes[i] = int.class;
                } else if (typeName.equals("long")) {
                    paramTypes[i] = long.class;
                } else if (typeName.equals("boolean")) {
                    paramTypes[i] = boolean.class;
                } else {
                    paramTypes[i] = Class.forName(typeName);
                }
            }
        }
        Object[] args = new Object[argValues.size()];
        for (int i = 0; i < argValues.size(); i++) {
            Object v = argValues.get(i);
            args[i] = coerceArg(v, paramTypes[i]);
        }
        return new MethodCall(name, paramTypes, args, setTargetToReturn);
    }

    /**
     * Converts a JSON-sourced value to the declared type: for int, 3.7 becomes 3 and "42" becomes
     * 42; for boolean, any string other than "true" in any letter case becomes false. For other
     * types the string "null" becomes null and everything else passes through unchanged.
     */
    private static Object coerceArg(Object v, Class<?> type) {
        if (v == null) {
            return null;
        }
        if ((type == int.class || type == Integer.class)) {
            if (v instanceof Number) {
                return ((Number) v).intValue();
            }
            if (v instanceof String) {
                return Integer.parseInt((String) v);
            }
        }
        if ((type == long.class || type == Long.class)) {
            if (v instanceof Number) {
                return ((Number) v).longValue();
            }
            if (v instanceof String) {
                return Long.parseLong((String) v);
            }
        }
        if ((type == boolean.class || type == Boolean.class)) {
            if (v instanceof Boolean) {
                return v;
            }
            if (v instanceof String) {
                return Boolean.parseBoolean((String) v);
            }
        }
        if (v instanceof String) {
            String sv = (String) v;
            if ("null".equals(sv)) {
                return null;
            }
        }
        return v;
    }

    /**
     * Expects an array of objects such as
     * {"name":"getFoo","paramTypes":["int"],"args":[1],"setTargetToReturn":true}; paramTypes and
     * args are optional but setTargetToReturn is required. Any malformed entry discards the whole
     * list and returns null, never a partial list.
     */
    public static List<MethodCall> parseMethodCalls(String configJson){
        try {
            if (TextUtils.isEmpty(configJson)) {
                return null;
            }
            JSONArray arr = new JSONArray(configJson);
            List<MethodCall> calls = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                String name = o.getString("name");
                List<String> types = new ArrayList<>();
                if (o.has("paramTypes")) {
                    JSONArray typeArray = o.getJSONArray("paramTypes");
                    for (int j = 0; j < typeArray.length(); j++) {
                        Object raw = typeArray.get(j);
                        if (raw == JSONObject.NULL) {
                            types.add(null);
                        } else {
                            // A non-string type entry throws on this cast, which also ends in a
                            // null result.
                            types.add((String) raw);
                        }
                    }
                }
                List<Object> args = new ArrayList<>();
                if (o.has("args")) {
                    JSONArray argArray = o.getJSONArray("args");
                    for (int j = 0; j < argArray.length(); j++) {
                        Object raw = argArray.get(j);
                        if (raw == JSONObject.NULL) {
                            args.add(null);
                        } else if (raw instanceof Number) {
                            args.add(raw);
                        } else if (raw instanceof Boolean) {
                            args.add(raw);
                        } else if (raw instanceof String && "null".equals(raw)) {
                            args.add(null);
                        } else if (raw instanceof String) {
                            args.add(raw);
                        } else {
                            // Nested JSON objects or arrays are passed on as their JSON text.
                            args.add(raw.toString());
                        }
                    }
                }
                boolean setTargetToReturn = o.getBoolean("setTargetToReturn");
                calls.add(buildMethodCall(name, types, args, setTargetToReturn));
            }
            return calls;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * The flag is returned for a null or non-String value and for a null or empty list; otherwise
     * the result is true as soon as one substring is contained, e.g. "hello" with ["xyz","ell"]
     * gives true.
     */
    public static boolean matchesAnySubstring(Object value,List<String> substrings,boolean trueWhenEmpty){
        if(value==null) return trueWhenEmpty;
        if(!(value instanceof String)) return trueWhenEmpty;
        if(substrings==null||substrings.isEmpty()) return trueWhenEmpty;
        for(String s:substrings){
            if(((String)value).contains(s)) return true;
        }
        return false;
    }

    /**
     * Runs the JSON-configured chain on root and tests the result like matchesAnySubstring; a
     * failed parse or call makes the chain return null, so those cases also answer trueWhenNull.
     */
    public static boolean jsonFieldContainsAny(Object root, String configJson, List<String> substrings, boolean trueWhenNull) {
        if (root == null) {
            return trueWhenNull;
        }
        List<MethodCall> calls = parseMethodCalls(configJson);
        Object extracted = invokeChain(root, calls);
        if (extracted == null) {
            return trueWhenNull;
        }
        if (!(extracted instanceof String)) {
            return trueWhenNull;
        }
        if (substrings == null || substrings.isEmpty()) {
            return trueWhenNull;
        }
        for (String s : substrings) {
            if (((String) extracted).contains(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the chain yields a String that parses as a long no greater than max: "80"
     * with max 100 gives true, "120" gives false. A null result, a non-String result (the cast
     * throws) or unparsable text gives false.
     */
    public static boolean jsonLongAtMost(Object root, String configJson, long max) {
        List<MethodCall> calls = parseMethodCalls(configJson);
        Object extracted = invokeChain(root, calls);
        if (extracted == null) {
            return false;
        }
        long value;
        try {
            value = Long.parseLong((String) extracted);
        } catch (Throwable ignore) {
            return false;
        }
        return value <= max;
    }

    /**
     * Unlike matchesPattern this ignores case and collects every match: text "Ab ab" with regex
     * "ab" gives "Ab;ab". Empty input gives an empty string.
     */
    public static String findAllMatches(String text,String regex){
        if(TextUtils.isEmpty(regex) || TextUtils.isEmpty(text)) return "";
        List<String> matches = new ArrayList<>();
        Pattern p = Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        while(m.find()) matches.add(m.group());
        return join(matches,";");
    }

    /**
     * The separator goes only between items, so [a,b,c] with ";" becomes "a;b;c".
     */
    public static String join(List<String> items,String sep){
        if(items==null|| items.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<items.size();i++){
            sb.append(items.get(i));
            if(i<items.size()-1) sb.append(sep);
        }
        return sb.toString();
    }

    /**
     * Case-sensitive substring test that returns false, not an error, for empty text or an empty
     * keyword list.
     */
    public static boolean containsAnyOf(String text,List<String> keywords){
        if(keywords==null||keywords.isEmpty()) return false;
        if(TextUtils.isEmpty(text)) return false;
        for(String k:keywords){
            if(text.contains(k)) return true;
        }
        return false;
    }
}
