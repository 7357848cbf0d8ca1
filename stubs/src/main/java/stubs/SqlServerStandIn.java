// Stands for the SQL Server database: JDBC driver over in-memory H2 (MSSQLServer mode), rewriting convert(t, v, style) and @@IDENTITY.
package stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class SqlServerStandIn implements Driver {

    public static final String PREFIX = "jdbc:sqlserverstandin:";

    static {
        try {
            DriverManager.registerDriver(new SqlServerStandIn());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // Data lives only in an in-memory H2 database that DB_CLOSE_DELAY=-1 keeps until the JVM
        // exits, unlike a SQL Server database, which persists.
        String h2 = "jdbc:h2:mem:" + url.substring(PREFIX.length()) + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
        return wrap(Connection.class, new org.h2.Driver().connect(h2, info));
    }

    /** Rewrites each convert(type, value, style) and @@IDENTITY into the H2 form of the same text. */
    public static String rewrite(String sql) {
        // In SQL Server, @@IDENTITY also returns identities inserted by triggers in other scopes,
        // which SCOPE_IDENTITY does not; here both end up as SCOPE_IDENTITY().
        sql = sql.replaceAll("(?i)@@IDENTITY", "SCOPE_IDENTITY()");
        StringBuilder out = new StringBuilder();
        String lower = sql.toLowerCase();
        int from = 0;
        int at;
        while ((at = lower.indexOf("convert(", from)) >= 0) {
            if (at > 0 && Character.isJavaIdentifierPart(lower.charAt(at - 1))) {
                out.append(sql, from, at + 8);
                from = at + 8;
                continue;
            }
            List<String> args = new ArrayList<>();
            int depth = 0, start = at + 8, i = start;
            for (; i < sql.length(); i++) {
                char c = sql.charAt(i);
                if (c == '(') {
                    depth++;
                } else if (c == ')' && depth-- == 0) {
                    break;
                } else if (c == ',' && depth == 0) {
                    args.add(sql.substring(start, i));
                    start = i + 1;
                }
            }
            args.add(sql.substring(start, Math.min(i, sql.length())));
            out.append(sql, from, at);
            if (args.size() == 3) {
                String type = args.get(0).trim();
                String value = rewrite(args.get(1));
                String style = args.get(2).trim();
                out.append("convert(").append(type).append(", ").append(format(value, style)).append(")");
            } else {
                out.append("convert(").append(rewrite(sql.substring(at + 8, Math.min(i, sql.length())))).append(")");
            }
            from = Math.min(i + 1, sql.length());
        }
        return out.append(sql.substring(from)).toString();
    }

    private static String format(String value, String style) {
        switch (style) {
            case "120":
                return "formatdatetime(" + value + ", 'yyyy-MM-dd HH:mm:ss')";
            default:
                // Only style 120 is handled; SQL Server accepts many other convert styles, which
                // here throw IllegalArgumentException.
                throw new IllegalArgumentException("convert style " + style + " is not known to the stand-in");
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T wrap(Class<T> type, Object target) {
        InvocationHandler handler = (proxy, method, args) -> {
            if (args != null && args.length > 0 && args[0] instanceof String && isSql(method)) {
                args[0] = rewrite((String) args[0]);
            }
            try {
                Object result = method.invoke(target, args);
                if (result instanceof Statement && method.getReturnType().isInterface()) {
                    return wrap(method.getReturnType(), result);
                }
                return result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return (T) Proxy.newProxyInstance(SqlServerStandIn.class.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private static boolean isSql(Method method) {
        String name = method.getName();
        return name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch")
                || name.equals("nativeSQL");
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
