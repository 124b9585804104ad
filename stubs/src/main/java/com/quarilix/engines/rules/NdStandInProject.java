/* Stand-in for the rule engine (not rebuilt here): parser and evaluator of the stand-in's rule-project format. */
package com.quarilix.engines.rules;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A rule project in the stand-in's text format (see examples/project/Pricing.rules): a name, classes
 * with typed properties and entry points whose body is one expression over their parameters.
 */
public class NdStandInProject implements Serializable
{
    private static final long serialVersionUID = 1L;
    static final List<String> PRIMITIVES = List.of("integer", "real", "string", "boolean");

    private String name;
    private final List<ClassDef> classes = new ArrayList<>();
    private final List<EntryPoint> entryPoints = new ArrayList<>();

    /** A syntax error, with the line it was found on. */
    public static class SyntaxError extends IOException
    {
        private final int line;

        SyntaxError(int line, String message)
        {
            super("line " + line + ": " + message);
            this.line = line;
        }

        public int getLine() { return line; }
    }

    public static class Param implements Serializable
    {
        private final String name, type;

        Param(String name, String type) { this.name = name; this.type = type; }

        public String getName() { return name; }

        public String getType() { return type; }
    }

    public static class ClassDef implements Serializable
    {
        private final String name;
        private final List<Param> properties = new ArrayList<>();

        ClassDef(String name) { this.name = name; }

        public String getName() { return name; }

        public List<Param> getProperties() { return Collections.unmodifiableList(properties); }
    }

    public static class EntryPoint implements Serializable
    {
        private final String name, returnType, expression;
        private final List<Param> parameters;
        private final Node body;

        EntryPoint(String name, List<Param> parameters, String returnType, String expression, Node body)
        {
            this.name = name; this.parameters = parameters; this.returnType = returnType;
            this.expression = expression; this.body = body;
        }

        public String getName() { return name; }

        public List<Param> getParameters() { return Collections.unmodifiableList(parameters); }

        public String getReturnType() { return returnType; }

        public String getExpression() { return expression; }
    }

    public String getName() { return name; }

    public List<ClassDef> getClasses() { return Collections.unmodifiableList(classes); }

    public ClassDef getClass(String className)
    {
        for (ClassDef c : classes)
            if (c.name.equals(className))
                return c;
        return null;
    }

    public List<EntryPoint> getEntryPoints() { return Collections.unmodifiableList(entryPoints); }

    public EntryPoint getEntryPoint(String entryPointName)
    {
        for (EntryPoint e : entryPoints)
            if (e.name.equals(entryPointName))
                return e;
        return null;
    }

    /** Reads a project; a syntax error is reported as a {@link SyntaxError} naming its line. */
    public static NdStandInProject parse(Reader in) throws IOException
    {
        NdStandInProject p = new NdStandInProject();
        BufferedReader r = new BufferedReader(in);
        ClassDef open = null;
        List<Object[]> pendingTypes = new ArrayList<>();
        String raw;
        int no = 0;
        while ((raw = r.readLine()) != null) {
            no++;
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String[] w = line.split("\\s+", 2);
            if (open != null) {
                if (line.equals("end")) {
                    open = null;
                    continue;
                }
                int colon = line.indexOf(':');
                if (colon < 0)
                    throw new SyntaxError(no, "expected '<property> : <type>' or 'end'");
                Param prop = new Param(ident(no, line.substring(0, colon).trim()), ident(no, line.substring(colon + 1).trim()));
                for (Param q : open.properties)
                    if (q.name.equals(prop.name))
                        throw new SyntaxError(no, "duplicate property " + prop.name);
                open.properties.add(prop);
                pendingTypes.add(new Object[] { prop.type, no });
            }
            else if (w[0].equals("project") && w.length == 2) {
                if (p.name != null)
                    throw new SyntaxError(no, "second project line");
                p.name = ident(no, w[1].trim());
            }
            else if (w[0].equals("class") && w.length == 2) {
                String cn = ident(no, w[1].trim());
                if (p.getClass(cn) != null || PRIMITIVES.contains(cn))
                    throw new SyntaxError(no, "duplicate class " + cn);
                p.classes.add(open = new ClassDef(cn));
            }
            else if (w[0].equals("entrypoint") && w.length == 2)
                p.entryPoints.add(p.parseEntryPoint(no, w[1], pendingTypes));
            else
                throw new SyntaxError(no, "expected 'project', 'class' or 'entrypoint'");
        }
        if (open != null)
            throw new SyntaxError(no, "class " + open.name + " has no 'end'");
        if (p.name == null)
            throw new SyntaxError(no, "no 'project <Name>' line");
        for (Object[] t : pendingTypes)
            if (!PRIMITIVES.contains(t[0]) && p.getClass((String) t[0]) == null)
                throw new SyntaxError((Integer) t[1], "unknown type " + t[0]);
        return p;
    }

    private EntryPoint parseEntryPoint(int no, String text, List<Object[]> pendingTypes) throws SyntaxError
    {
        int open = text.indexOf('('), close = text.indexOf(')'), eq = text.indexOf('=', close + 1);
        if (open < 0 || close < open || eq < 0)
            throw new SyntaxError(no, "expected 'entrypoint <name>(<param> : <type>, ...) : <type> = <expression>'");
        String epName = ident(no, text.substring(0, open).trim());
        if (getEntryPoint(epName) != null)
            throw new SyntaxError(no, "duplicate entry point " + epName);
        List<Param> params = new ArrayList<>();
        String plist = text.substring(open + 1, close).trim();
        if (!plist.isEmpty()) {
            for (String decl : plist.split(",")) {
                String[] nt = decl.split(":");
                if (nt.length != 2)
                    throw new SyntaxError(no, "expected '<param> : <type>'");
                Param prm = new Param(ident(no, nt[0].trim()), ident(no, nt[1].trim()));
                for (Param q : params)
                    if (q.name.equals(prm.name))
                        throw new SyntaxError(no, "duplicate parameter " + prm.name);
                params.add(prm);
                pendingTypes.add(new Object[] { prm.type, no });
            }
        }
        String ret = text.substring(close + 1, eq).trim();
        if (!ret.startsWith(":"))
            throw new SyntaxError(no, "expected ': <type>' after the parameters");
        ret = ident(no, ret.substring(1).trim());
        pendingTypes.add(new Object[] { ret, no });
        String expr = text.substring(eq + 1).trim();
        ExpressionParser ep = new ExpressionParser(expr, no, params);
        Node body = ep.parseExpression();
        if (ep.peek() != null)
            throw new SyntaxError(no, "unexpected '" + ep.peek() + "'");
        return new EntryPoint(epName, params, ret, expr, body);
    }

    private static String ident(int no, String s) throws SyntaxError
    {
        if (!s.matches("[A-Za-z_][A-Za-z0-9_]*"))
            throw new SyntaxError(no, "'" + s + "' is not a name");
        return s;
    }

    /**
     * Computes an entry point from its arguments: parameter values of a simple type are converted to
     * it, the expression is evaluated and the result converted to the declared return type.
     */
    public Object invoke(String entryPoint, Object[] args)
    {
        EntryPoint ep = getEntryPoint(entryPoint);
        if (ep == null)
            throw new IllegalArgumentException("no entry point " + entryPoint + " in project " + name);
        int n = args == null ? 0 : args.length;
        if (n != ep.parameters.size())
            throw new IllegalArgumentException("entry point " + entryPoint + " takes " + ep.parameters.size() + " arguments, not " + n);
        Object[] values = new Object[n];
        for (int i = 0; i < n; i++)
            values[i] = convert(args[i], ep.parameters.get(i).type, ep.parameters.get(i).name);
        return convert(ep.body.eval(values), ep.returnType, entryPoint);
    }

    static Object convert(Object v, String type, String what)
    {
        if (v == null || !PRIMITIVES.contains(type))
            return v;
        switch (type) {
        case "integer":
            if (isIntegral(v)) {
                long l = ((Number) v).longValue();
                return l == (int) l ? (Object) (int) l : (Object) l;
            }
            break;
        case "real":
            if (v instanceof Number)
                return ((Number) v).doubleValue();
            break;
        case "string":
            if (v instanceof String || v instanceof Character)
                return v.toString();
            break;
        default:
            if (v instanceof Boolean)
                return v;
        }
        throw new IllegalArgumentException(what + ": " + v + " is not of type " + type);
    }

    static boolean isIntegral(Object v)
    {
        return v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte;
    }

    /** Reads property {@code prop} of {@code o}: a map key, an engine object's property, a getter or a public field. */
    static Object property(Object o, String prop)
    {
        if (o == null)
            throw new IllegalArgumentException("property " + prop + " of a null value");
        if (o instanceof Map)
            return ((Map<?, ?>) o).get(prop);
        if (o instanceof NdObject)
            return ((NdObject) o).getPropertyObjectValue(prop);
        String cap = Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
        for (String getter : new String[] { "get" + cap, "is" + cap }) {
            try {
                Method m = o.getClass().getMethod(getter);
                return m.invoke(o);
            }
            catch (NoSuchMethodException e) {
                // try the next form
            }
            catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("property " + prop + " of " + o.getClass().getName(), e);
            }
        }
        try {
            Field f = o.getClass().getField(prop);
            return f.get(o);
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no property " + prop + " on " + o.getClass().getName());
        }
    }

    /** A node of a parsed expression. */
    static final class Node implements Serializable
    {
        final String op;      // "lit", "param", ".", "if", "not", "neg" or a binary operator
        final Object value;   // the literal, the parameter index or the property name
        final Node[] kids;

        Node(String op, Object value, Node... kids) { this.op = op; this.value = value; this.kids = kids; }

        Object eval(Object[] params)
        {
            switch (op) {
            case "lit": return value;
            case "param": return params[(Integer) value];
            case ".": return property(kids[0].eval(params), (String) value);
            case "if": return bool(kids[0].eval(params)) ? kids[1].eval(params) : kids[2].eval(params);
            case "not": return !bool(kids[0].eval(params));
            case "neg": return arith("-", 0L, kids[0].eval(params));
            case "and": return bool(kids[0].eval(params)) && bool(kids[1].eval(params));
            case "or": return bool(kids[0].eval(params)) || bool(kids[1].eval(params));
            default:
            }
            Object a = kids[0].eval(params), b = kids[1].eval(params);
            switch (op) {
            case "=": return same(a, b);
            case "<>": return !same(a, b);
            case "<": return compare(a, b) < 0;
            case "<=": return compare(a, b) <= 0;
            case ">": return compare(a, b) > 0;
            case ">=": return compare(a, b) >= 0;
            case "+":
                if (a instanceof String || b instanceof String)
                    return String.valueOf(a) + b;
                return arith(op, a, b);
            default: return arith(op, a, b);
            }
        }

        private static boolean bool(Object v)
        {
            if (v instanceof Boolean)
                return (Boolean) v;
            throw new IllegalArgumentException(v + " is not a boolean");
        }

        private static Object arith(String op, Object a, Object b)
        {
            if (!(a instanceof Number) || !(b instanceof Number))
                throw new IllegalArgumentException("'" + op + "' needs numbers, not " + a + " and " + b);
            if (isIntegral(a) && isIntegral(b)) {
                long x = ((Number) a).longValue(), y = ((Number) b).longValue();
                switch (op) {
                case "+": return x + y;
                case "-": return x - y;
                case "*": return x * y;
                case "/": return x / y;
                default: return x % y;
                }
            }
            double x = ((Number) a).doubleValue(), y = ((Number) b).doubleValue();
            switch (op) {
            case "+": return x + y;
            case "-": return x - y;
            case "*": return x * y;
            case "/": return x / y;
            default: return x % y;
            }
        }

        private static boolean same(Object a, Object b)
        {
            if (a instanceof Number && b instanceof Number)
                return compare(a, b) == 0;
            return a == null ? b == null : a.equals(b);
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        private static int compare(Object a, Object b)
        {
            if (a instanceof Number && b instanceof Number)
                return isIntegral(a) && isIntegral(b) ? Long.compare(((Number) a).longValue(), ((Number) b).longValue())
                    : Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            if (a instanceof Comparable && b != null && a.getClass() == b.getClass())
                return ((Comparable) a).compareTo(b);
            throw new IllegalArgumentException("cannot compare " + a + " and " + b);
        }
    }

    /** Recursive-descent parser of one expression. */
    private static final class ExpressionParser
    {
        private final List<String> tokens = new ArrayList<>();
        private final int line;
        private final List<Param> params;
        private int pos;

        ExpressionParser(String text, int line, List<Param> params) throws SyntaxError
        {
            this.line = line;
            this.params = params;
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                int start = i;
                if (Character.isWhitespace(c)) {
                    i++;
                    continue;
                }
                if (c == '"') {
                    StringBuilder sb = new StringBuilder("\"");
                    for (i++; i < text.length() && text.charAt(i) != '"'; i++)
                        sb.append(text.charAt(i) == '\\' && i + 1 < text.length() ? text.charAt(++i) : text.charAt(i));
                    if (i >= text.length())
                        throw new SyntaxError(line, "unterminated string");
                    tokens.add(sb.toString());
                    i++;
                    continue;
                }
                if (Character.isDigit(c)) {
                    while (i < text.length() && Character.isDigit(text.charAt(i)))
                        i++;
                    if (i + 1 < text.length() && text.charAt(i) == '.' && Character.isDigit(text.charAt(i + 1)))
                        for (i++; i < text.length() && Character.isDigit(text.charAt(i)); i++)
                            ;
                }
                else if (Character.isLetter(c) || c == '_') {
                    while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'))
                        i++;
                }
                else if (text.startsWith("<=", i) || text.startsWith(">=", i) || text.startsWith("<>", i))
                    i += 2;
                else if ("+-*/%()=<>.".indexOf(c) >= 0)
                    i++;
                else
                    throw new SyntaxError(line, "unexpected character '" + c + "'");
                tokens.add(text.substring(start, i));
            }
        }

        String peek() { return pos < tokens.size() ? tokens.get(pos) : null; }

        private boolean accept(String t)
        {
            if (t.equals(peek())) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(String t) throws SyntaxError
        {
            if (!accept(t))
                throw new SyntaxError(line, "expected '" + t + "'" + (peek() == null ? " at the end" : " before '" + peek() + "'"));
        }

        Node parseExpression() throws SyntaxError
        {
            Node n = parseAnd();
            while (accept("or"))
                n = new Node("or", null, n, parseAnd());
            return n;
        }

        private Node parseAnd() throws SyntaxError
        {
            Node n = parseNot();
            while (accept("and"))
                n = new Node("and", null, n, parseNot());
            return n;
        }

        private Node parseNot() throws SyntaxError
        {
            return accept("not") ? new Node("not", null, parseNot()) : parseComparison();
        }

        private Node parseComparison() throws SyntaxError
        {
            Node n = parseSum();
            String t = peek();
            if (t != null && List.of("=", "<>", "<", "<=", ">", ">=").contains(t)) {
                pos++;
                n = new Node(t, null, n, parseSum());
            }
            return n;
        }

        private Node parseSum() throws SyntaxError
        {
            Node n = parseProduct();
            for (String t = peek(); "+".equals(t) || "-".equals(t); t = peek()) {
                pos++;
                n = new Node(t, null, n, parseProduct());
            }
            return n;
        }

        private Node parseProduct() throws SyntaxError
        {
            Node n = parseUnary();
            for (String t = peek(); "*".equals(t) || "/".equals(t) || "%".equals(t); t = peek()) {
                pos++;
                n = new Node(t, null, n, parseUnary());
            }
            return n;
        }

        private Node parseUnary() throws SyntaxError
        {
            if (accept("-"))
                return new Node("neg", null, parseUnary());
            Node n = parsePrimary();
            while (accept("."))
                n = new Node(".", name(), n);
            return n;
        }

        private String name() throws SyntaxError
        {
            String t = peek();
            if (t == null || !t.matches("[A-Za-z_][A-Za-z0-9_]*"))
                throw new SyntaxError(line, "expected a name" + (t == null ? " at the end" : " before '" + t + "'"));
            pos++;
            return t;
        }

        private Node parsePrimary() throws SyntaxError
        {
            String t = peek();
            if (t == null)
                throw new SyntaxError(line, "expression ends too early");
            if (accept("(")) {
                Node n = parseExpression();
                expect(")");
                return n;
            }
            if (accept("if")) {
                Node c = parseExpression();
                expect("then");
                Node a = parseExpression();
                expect("else");
                return new Node("if", null, c, a, parseExpression());
            }
            if (t.startsWith("\"")) {
                pos++;
                return new Node("lit", t.substring(1));
            }
            if (Character.isDigit(t.charAt(0))) {
                pos++;
                try {
                    return new Node("lit", t.indexOf('.') >= 0 ? (Object) Double.valueOf(t) : (Object) Long.valueOf(t));
                }
                catch (NumberFormatException e) {
                    throw new SyntaxError(line, "number " + t + " is too large");
                }
            }
            if (accept("true") || accept("false"))
                return new Node("lit", t.equals("true"));
            String id = name();
            for (int i = 0; i < params.size(); i++)
                if (params.get(i).getName().equals(id))
                    return new Node("param", i);
            throw new SyntaxError(line, "unknown name " + id);
        }
    }
}
