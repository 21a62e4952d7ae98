/*
 * Answers place search, detail and indoor search from the fixed "pois" list, matching keywords by
 * plain substring and other filters by exact equality in place of the service's own search.
 */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Baidu map SDK's POI paths (com.baidu.platform.c.c_2), answered from the data's "pois": place search by
 * keyword (in the name or tag) in a city, around a point or inside bounds; detail by uid; indoor search by
 * building id, with an optional keyword and floor. Pages count from 0. Replies take Baidu's shape: status 0 on
 * success, with "total" and "results" (searches) or "result" (detail).
 */
class Poi {

    static void register(ShopServer server) {
        // No ak key parameter is read or checked on any of these paths, although Baidu's place
        // service rejects requests that carry none.
        server.on("GET", "/place/v2/search", call -> {
            String query = call.param("query");
            if (query == null || query.isEmpty()) {
                return status(2, "Parameter Invalid");
            }
            String region = call.param("region");
            double[] center = numbers(call.param("location"));
            double radius = number(call.param("radius"), 1000);
            double[] bounds = numbers(call.param("bounds"));
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonElement element : server.data.getAsJsonArray("pois")) {
                JsonObject poi = element.getAsJsonObject();
                JsonObject location = poi.getAsJsonObject("location");
                double lat = location.get("lat").getAsDouble();
                double lng = location.get("lng").getAsDouble();
                if (matches(poi, query) && (region == null || region.equals(Orders.text(poi, "city")))
                        && (center == null || distance(center[0], center[1], lat, lng) <= radius)
                        && (bounds == null || lat >= bounds[0] && lng >= bounds[1] && lat <= bounds[2] && lng <= bounds[3])) {
                    found.add(poi);
                }
            }
            return page(found, call.param("page_num"), call.param("page_size"));
        });
        server.on("GET", "/place/v2/detail", call -> {
            for (JsonElement element : server.data.getAsJsonArray("pois")) {
                if (Orders.text(element.getAsJsonObject(), "uid").equals(call.param("uid"))) {
                    Map<String, Object> reply = status(0, "ok");
                    reply.put("result", element);
                    return reply;
                }
            }
            return status(1, "no POI with this uid");
        });
        server.on("GET", "/place/v2/indoor", call -> {
            String bid = call.param("bid");
            if (bid == null) {
                return status(2, "Parameter Invalid");
            }
            String keyword = call.param("wd");
            String floor = call.param("floor");
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonElement element : server.data.getAsJsonArray("pois")) {
                JsonObject poi = element.getAsJsonObject();
                if (bid.equals(Orders.text(poi, "bid")) && (keyword == null || matches(poi, keyword))
                        && (floor == null || floor.equals(Orders.text(poi, "floor")))) {
                    found.add(poi);
                }
            }
            return page(found, call.param("current"), call.param("pageSize"));
        });
    }

    private static boolean matches(JsonObject poi, String keyword) {
        JsonObject info = poi.getAsJsonObject("detail_info");
        return Orders.text(poi, "name").contains(keyword) || info != null && Orders.text(info, "tag").contains(keyword);
    }

    /** One page of the found POIs, with their total. */
    private static Map<String, Object> page(List<JsonObject> found, String pageNum, String pageSize) {
        int size = (int) number(pageSize, 10);
        int from = Math.min(found.size(), (int) number(pageNum, 0) * size);
        Map<String, Object> reply = status(0, "ok");
        reply.put("total", found.size());
        reply.put("results", found.subList(from, Math.min(found.size(), from + size)));
        return reply;
    }

    private static Map<String, Object> status(int status, String message) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("status", status);
        reply.put("message", message);
        return reply;
    }

    private static double number(String text, double fallback) {
        return text == null || text.isEmpty() ? fallback : Double.parseDouble(text);
    }

    /** "a,b,c" as numbers, or null when absent. */
    private static double[] numbers(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] parts = text.split(",");
        double[] values = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Double.parseDouble(parts[i].trim());
        }
        return values;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
