/*
 * Stand-in for the route database download and the Jinju bus site's data: builds new_info.db
 * from jinju.sql, keeps the routes, stops and timetables in memory and zips the database.
 * Needs the SQLite JDBC driver (org.xerial:sqlite-jdbc) on the class path at run time.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class JinjuData {

    static final class Stop {
        String qr, id, name;
        double lat, lng;
    }

    /** One row of BisRouteStop: a stop of a route, in order, with its direction. */
    static final class RouteStop {
        int seq;
        String direction;
        Stop stop;
    }

    static final class Route {
        String routeId, number, startStation, lastStation;
        final List<RouteStop> rows = new ArrayList<>();
        /**
         * The legs a bus drives: the first from the first stop to the last stop of direction
         * '0'; each later one from the stop where the direction changed (the turning point)
         * through the stops of the next direction.
         */
        final List<List<RouteStop>> legs = new ArrayList<>();
        int firstSec, lastSec, intervalSec, stopSec, plateNo;
        String lowType, platePrefix;
    }

    final Map<String, Stop> stops = new LinkedHashMap<>();
    final Map<String, Route> routes = new LinkedHashMap<>();
    final byte[] dbBytes;

    JinjuData(File sqlFile) throws IOException, SQLException {
        File db = File.createTempFile("new_info", ".db");
        db.delete();
        try (Connection c = connect(db)) {
            try (Statement st = c.createStatement()) {
                // the driver's exec runs every statement of the file in turn
                st.executeUpdate(new String(Files.readAllBytes(sqlFile.toPath()), StandardCharsets.UTF_8));
            }
            read(c);
        }
        dbBytes = Files.readAllBytes(db.toPath());
        db.delete();
    }

    private static Connection connect(File db) throws SQLException {
        try {
            Class<?> cls = Class.forName("org.sqlite.JDBC", true, JinjuData.class.getClassLoader());
            Driver driver = (Driver) cls.getDeclaredConstructor().newInstance();
            return driver.connect("jdbc:sqlite:" + db.getAbsolutePath(), new Properties());
        } catch (ReflectiveOperationException e) {
            throw new SQLException("the SQLite JDBC driver (org.xerial:sqlite-jdbc) is not on the class path", e);
        }
    }

    private void read(Connection c) throws SQLException {
        try (Statement st = c.createStatement()) {
            try (ResultSet rs = st.executeQuery("select stationQr, stationId, stationName, latX, longY from Station where region = '011' and useYn = 'Y'")) {
                while (rs.next()) {
                    Stop s = new Stop();
                    s.qr = rs.getString(1);
                    s.id = rs.getString(2);
                    s.name = rs.getString(3);
                    s.lat = rs.getDouble(4);
                    s.lng = rs.getDouble(5);
                    stops.put(s.qr, s);
                }
            }
            try (ResultSet rs = st.executeQuery("select r.routeId, r.routeNumber, r.startStation, r.lastStation, t.firstTime, t.lastTime, t.intervalMin, t.stopSec, t.lowType, t.platePrefix, t.plateNo"
                    + " from Route r join BisRouteTime t on t.routeId = r.routeId where r.region = '011' and r.useYn = 'Y' order by r.routeId")) {
                while (rs.next()) {
                    Route r = new Route();
                    r.routeId = rs.getString(1);
                    r.number = rs.getString(2);
                    r.startStation = rs.getString(3);
                    r.lastStation = rs.getString(4);
                    r.firstSec = hhmmToSec(rs.getString(5));
                    r.lastSec = hhmmToSec(rs.getString(6));
                    r.intervalSec = rs.getInt(7) * 60;
                    r.stopSec = rs.getInt(8);
                    r.lowType = rs.getString(9);
                    r.platePrefix = rs.getString(10);
                    r.plateNo = rs.getInt(11);
                    routes.put(r.routeId, r);
                }
            }
            try (ResultSet rs = st.executeQuery("select routeId, seq, stationQr, direction from BisRouteStop order by routeId, seq")) {
                while (rs.next()) {
                    Route r = routes.get(rs.getString(1));
                    Stop s = stops.get(rs.getString(3));
                    if (r == null || s == null) {
                        throw new SQLException("BisRouteStop names an unknown route or stop: " + rs.getString(1) + " " + rs.getString(3));
                    }
                    RouteStop rowStop = new RouteStop();
                    rowStop.seq = rs.getInt(2);
                    rowStop.stop = s;
                    rowStop.direction = rs.getString(4);
                    r.rows.add(rowStop);
                }
            }
        }
        for (Route r : routes.values()) {
            List<RouteStop> leg = new ArrayList<>();
            for (RouteStop rowStop : r.rows) {
                if (!leg.isEmpty() && !leg.get(leg.size() - 1).direction.equals(rowStop.direction)) {
                    RouteStop turn = leg.get(leg.size() - 1);
                    r.legs.add(leg);
                    leg = new ArrayList<>();
                    leg.add(turn);
                }
                leg.add(rowStop);
            }
            if (!leg.isEmpty()) {
                r.legs.add(leg);
            }
        }
    }

    private static int hhmmToSec(String hhmm) {
        int v = Integer.parseInt(hhmm.trim());
        return (v / 100) * 3600 + (v % 100) * 60;
    }

    /** A zip holding the given entries (name, bytes), deflated. */
    static byte[] zip(Object... nameAndBytes) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ZipOutputStream zos = new ZipOutputStream(bos)) {
                for (int i = 0; i < nameAndBytes.length; i += 2) {
                    zos.putNextEntry(new ZipEntry((String) nameAndBytes[i]));
                    zos.write((byte[]) nameAndBytes[i + 1]);
                    zos.closeEntry();
                }
            }
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
