/*
 * Part of the stand-in for the app's server: the map tile server the map's detail levels name
 * (map-tiles.example/tiles/android/dorbetor1.0/<set>/<prefix><n>x_<col>_<row>.webp). The real
 * tiles are drawn art; these are plain placeholder tiles, one solid colour per tile set (map A
 * and map B, day and night), 256 px square, served as PNG. A tile outside the map at its level
 * is not found.
 */
package com.dorbetor.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TileArea {

    static final int TILE_SIZE = 256;

    private static final Pattern TILE = Pattern.compile(
            "/tiles/android/dorbetor1\\.0/(dorbetor|dorbetor_ye|wucun|wucun_ye)/(_days_|_yese_|_wucun_day_|_wucun_ye_)(1|2|4|8)x_(\\d+)_(\\d+)\\.webp");

    /** Tile set → its file prefix, colour (RGB) and map size at the full (8x) level. */
    private static final Map<String, Object[]> SETS = new HashMap<>();

    static {
        SETS.put("dorbetor", new Object[]{"_days_", 0xE8DCB8, 45056, 12288});
        SETS.put("dorbetor_ye", new Object[]{"_yese_", 0x2A3148, 45056, 12288});
        SETS.put("wucun", new Object[]{"_wucun_day_", 0xD8E4C0, 20480, 12288});
        SETS.put("wucun_ye", new Object[]{"_wucun_ye_", 0x283A40, 20480, 12288});
    }

    private static final Map<Integer, byte[]> images = new HashMap<>();

    static void register(StandInServer server) {
        server.route("GET", "/tiles/android/dorbetor1.0/*", TileArea::tile);
    }

    private static void tile(StandInServer.Call call) throws IOException {
        Matcher m = TILE.matcher(call.path());
        Object[] set = m.matches() ? SETS.get(m.group(1)) : null;
        if (set == null || !set[0].equals(m.group(2))) {
            call.reply(404, StandInServer.error(404, "no such tile"));
            return;
        }
        int level = Integer.parseInt(m.group(3));
        long column = Long.parseLong(m.group(4));
        long row = Long.parseLong(m.group(5));
        long columns = ((int) set[2] * level / 8 + TILE_SIZE - 1) / TILE_SIZE;
        long rows = ((int) set[3] * level / 8 + TILE_SIZE - 1) / TILE_SIZE;
        if (column >= columns || row >= rows) {
            call.reply(404, StandInServer.error(404, "tile outside the map"));
            return;
        }
        call.reply(200, "image/png", image((int) set[1]));
    }

    /** A solid tile of the colour (8-bit RGB), made once. */
    private static synchronized byte[] image(int rgb) throws IOException {
        byte[] png = images.get(rgb);
        if (png == null) {
            png = StandInServer.png(TILE_SIZE, rgb);
            images.put(rgb, png);
        }
        return png;
    }
}
