/*
 * Gives tests one MariaDB schema, which load creates and fills once per JVM. It also offers
 * helpers for single updates and single-value queries, each on a fresh connection. Every public
 * helper calls load first, so tests need no setup step. useForFlow also puts the connection
 * settings and fixed run ids into Cache for a flow run.
 */
package com.datastax.insight;

import com.datastax.insight.core.entity.Cache;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;

/**
 * The test database: MariaDB at the system properties db.host, db.port, db.user, db.password and
 * db.schema (see the pom). The first use creates the schema and loads the tables and the component
 * registry the program ships, plus the test components.
 */
public class TestDb {

    /**
     * Each setting falls back to a local default when its system property is absent.
     */
    public static final String HOST = System.getProperty("db.host", "localhost");
    public static final String PORT = System.getProperty("db.port", "3306");
    public static final String USER = System.getProperty("db.user", "insight");
    public static final String PASSWORD = System.getProperty("db.password", "insight");
    public static final String SCHEMA = System.getProperty("db.schema", "insight_test");
    public static final String ADDRESS = HOST + ":" + PORT;

    /**
     * Read and written only inside the synchronized load, so concurrent first calls build the
     * schema once.
     */
    private static boolean loaded;

    public static synchronized void load() {
        if (loaded) {
            return;
        }
        // Connects with no schema in the URL, because the schema may not exist yet.
        // allowMultiQueries lets each script run as one execute.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://" + ADDRESS + "/?allowMultiQueries=true", USER, PASSWORD);
             Statement s = c.createStatement()) {
            s.execute("CREATE DATABASE IF NOT EXISTS " + SCHEMA + " CHARACTER SET utf8mb4");
            s.execute("USE " + SCHEMA);
            // schema.sql runs first, so the two component scripts after it find the tables they
            // load into.
            for (String script : new String[] { "/sql/schema.sql", "/sql/components.sql", "/sql/test-components.sql" }) {
                s.execute(resource(script));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        // Set only after every script succeeded; a failure throws first, leaving it false so the
        // next call retries.
        loaded = true;
    }

    /** Fills the caches SparkAgent fills from its arguments, for a run of flowId. */
    public static void useForFlow(long flowId) {
        load();
        Cache.addCache("address", ADDRESS);
        Cache.addCache("schema", SCHEMA);
        Cache.addCache("username", USER);
        Cache.addCache("password", PASSWORD);
        // batchId "1" matches the batch_id = 1 rows that tests write to and read from d_flow_log.
        Cache.addCache("userId", "1");
        Cache.addCache("projectId", "1");
        Cache.addCache("flowId", String.valueOf(flowId));
        Cache.addCache("batchId", "1");
        Cache.addCache("flowVersionId", "0");
        Cache.addCache("modelCode", "");
    }

    public static int update(String sql, Object... params) {
        load();
        try (Connection c = connect(); PreparedStatement p = prepare(c, sql, params)) {
            return p.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first column of the first row, or null when there is none. */
    public static Object query(String sql, Object... params) {
        load();
        try (Connection c = connect(); PreparedStatement p = prepare(c, sql, params); ResultSet r = p.executeQuery()) {
            return r.next() ? r.getObject(1) : null;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://" + ADDRESS + "/" + SCHEMA, USER, PASSWORD);
    }

    private static PreparedStatement prepare(Connection c, String sql, Object... params) throws SQLException {
        PreparedStatement p = c.prepareStatement(sql);
        // JDBC parameters are 1-based, so params[0] binds the first "?".
        for (int i = 0; i < params.length; i++) {
            p.setObject(i + 1, params[i]);
        }
        return p;
    }

    private static String resource(String name) {
        try (InputStream in = TestDb.class.getResourceAsStream(name); Scanner scanner = new Scanner(in, "UTF-8")) {
            // "\A" matches only at the start of input, so next() returns the whole resource as a
            // single token.
            return scanner.useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
