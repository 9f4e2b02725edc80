/*
 * Converts a geographic coordinate into a position on a map picture by inverse-distance weighting
 * over known reference points. The reference points come from a JSON file that readConfigData
 * reads on a background thread, and completion is reported through the registered Handler.
 * setOnReadPicPosSucHandler should therefore come first, and getLocationPosInPic only after the
 * completion message. The points live in a static map keyed by picture position and are shared
 * through a lazily created singleton. getLocationPosInPic runs findTenNearestPos, assignWeight and
 * getExpectedPicPos in that order, and each step reads the state the previous one left in
 * m_vecTens and the points.
 */
package com.dorbetor.bean;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.dorbetor.MyApplication;
import com.dorbetor.tool.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * 通过GIS(GEO)坐标，计算在图片上的坐标
 * 利用最近的10个已知点，按距离倒数加权求图片坐标
 */

public class LocationPicPosByGis {
    /**
     * Created on the first getInstance call, and reset by clear so that the next call builds a
     * fresh instance.
     */
    private static LocationPicPosByGis uniqueInstance = null;
    /**
     * Keys of the nearest reference points for the latest lookup. The list is rebuilt on each
     * findTenNearestPos call.
     */
    private Vector<String> m_vecTens;
    /**
     * Reference points keyed as "x_y" of their picture position. Because the map is static, it
     * outlives any single instance until clear nulls it.
     */
    private static ConcurrentHashMap<String, PicGisPoint> m_mapPicGises = new ConcurrentHashMap<>();
    private static final int POINT_NUM = 10;
    /**
     * Receives READ_COMPLETE (1) after a successful read, or 0 after a read error. While it is
     * null, results go unreported.
     */
    private static Handler mHandler;
    /**
     * Shared by readFile and writeToFile. writeToFile leaves the file alone once it exists.
     */
    private static final String FILE_PATH=MyApplication.dataDir+"/gic_pic.json";


    /**
     * Drops the handler, then empties and nulls the point map and the singleton. setPicGisMap
     * recreates the map on the next load.
     */
    public void clear() {
        mHandler = null;
        m_mapPicGises.clear();
        m_mapPicGises = null;
        uniqueInstance = null;
    }

    public static LocationPicPosByGis getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new LocationPicPosByGis();
        }
        return uniqueInstance;
    }

    private LocationPicPosByGis() {

    }

    /**
     * 注意，必须先读入配置文件，才能显示当前位置
     */
    public void readConfigData() {
        // If points are already loaded, completion is reported at once and the file is not read
        // again.
        if (m_mapPicGises != null && m_mapPicGises.size() > 0) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(READ_COMPLETE);
            }
        } else {
            readFile();
        }
    }

    //通过本地读取
    private void readFile() {
        // Runs on a new single-thread executor, so the caller returns before the file is read. If
        // the file is absent, no message is sent at all.
        Runnable runnable = () -> {
            File file = new File(FILE_PATH);
            if (file.exists()) {
                String s = "";
                String line;
                int cnt = 1;
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(file));
                    while ((line = reader.readLine()) != null) {
                        LogUtil.log("line " + cnt + ": " + line);
                        cnt++;
                        // Lines are concatenated with no separator and then parsed as one text.
                        s += line;
                    }
                    reader.close();
                } catch (IOException e) {
                    // After a read error only the message 0 is sent; the partial text is not
                    // parsed.
                    e.printStackTrace();
                    readComplete(0);
                    return;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            readComplete(0);
                        }
                    }
                }
                JsonParser parser = new JsonParser();

                // The whole text must be a JSON array whose elements have the shape of
                // PicAndGisInfo.
                JsonArray array = parser.parse(s).getAsJsonArray();
                Gson gson = new Gson();

                setPicGisMap(gson, array.size(), array);
                readComplete(READ_COMPLETE);

            }
        };
        Executors.newSingleThreadExecutor().submit(runnable);
    }

    public void setOnReadPicPosSucHandler(Handler handler) {
        mHandler = handler;
    }

    private static final int READ_COMPLETE = 1;

    public static void readComplete(int what) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(what);
        }
    }

    /**
     * Turns each element into a PicGisPoint and truncates the picture coordinates to int. For
     * example, pic_x 120.7 and pic_y 45.2 give the key "120_45". Elements that share a truncated
     * position overwrite one another, and the later one is kept. Only the first size elements are
     * read, so size must not exceed array.size().
     */
    public static void setPicGisMap(Gson gson, int size, JsonArray array) {
        for (int i = 0; i < size; ++i) {
            PicAndGisInfo info = gson.fromJson(array.get(i), PicAndGisInfo.class);
            PicGisPoint picGisPoint = new PicGisPoint();
            picGisPoint.pic_pos = new Point(0, 0);
            picGisPoint.pic_pos.x = (int) info.pic_x;
            picGisPoint.pic_pos.y = (int) info.pic_y;

            picGisPoint.gis_pos = new GBPoint();
            picGisPoint.gis_pos.x = info.gis_x;
            picGisPoint.gis_pos.y = info.gis_y;
            String picPos = String.format("%d_%d", picGisPoint.pic_pos.x, picGisPoint.pic_pos.y);

            if (m_mapPicGises == null)
                m_mapPicGises = new ConcurrentHashMap<>();
            m_mapPicGises.put(picPos, picGisPoint);
        }
    }

    //从本地保存图片坐标和经纬度数据
    public static void writeToFile(String content) {
        Runnable runnable = () -> {
            FileOutputStream outputStream = null;
            try {
                File file = new File(FILE_PATH);
                // An existing file is left untouched, so content is saved only when no file is
                // there yet.
                if (file.exists()) {//配置文件已存在则不写入

                } else {
                    file.getParentFile().mkdirs();//创建父目录
                    file.createNewFile();
                     outputStream = new FileOutputStream(file);
                    // The bytes come from the platform default charset.
                    outputStream.write(content.getBytes());
                    outputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        };
        Executors.newSingleThreadExecutor().submit(runnable);
    }


    /**
     * Plain Euclidean distance that treats the two coordinates as plane axes. For example,
     * differences of 3 and 4 give 5.
     */
    private double distancePoint(GBPoint aPoint, GBPoint bPoint) {
        double x = aPoint.x - bPoint.x;
        double y = aPoint.y - bPoint.y;
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Keeps up to POINT_NUM keys. The first ten points fill the list. For each further point,
     * sortTenNearestPos moves the farthest kept key to the last slot, and the new point replaces
     * it if strictly closer. Only membership matters afterwards, not order. Every point's
     * fDistance is rewritten for the current query.
     */
    private void findTenNearestPos(double gis_x, double gis_y) {
        m_vecTens = new Vector<String>();
        m_vecTens.clear();

        for (String key : m_mapPicGises.keySet()) {
            PicGisPoint val = m_mapPicGises.get(key);
            if (val == null) {
                continue;
            }

            GBPoint gbPoint = new GBPoint();
            gbPoint.x = gis_x;
            gbPoint.y = gis_y;
            double dis = distancePoint(val.gis_pos, gbPoint);
            m_mapPicGises.get(key).fDistance = dis;
            if (m_vecTens.size() < POINT_NUM) {
                m_vecTens.add(key);
            } else {
                sortTenNearestPos();
                if (dis < m_mapPicGises.get(m_vecTens.elementAt(POINT_NUM - 1)).fDistance) {
                    m_vecTens.setElementAt(key, POINT_NUM - 1);
                }
            }
        }
    }


    /**
     * Each kept point's weight is 1/d divided by the sum of 1/d over all kept points, so the
     * weights add to one. Example: one point at distance 1 and nine at distance 2 give a sum of 1
     * + 9 × 0.5 = 5.5. The near point then weighs 1/5.5 ≈ 0.18 and each other point 0.5/5.5 ≈
     * 0.09. With fewer than POINT_NUM kept keys, no weights are set.
     */
    private void assignWeight() {
        int size = m_vecTens.size();
        if (size >= POINT_NUM) {
            double inverseSum = 0;
            for (int i = 0; i < size; ++i) {
                inverseSum += 1.0 / m_mapPicGises.get(m_vecTens.elementAt(i)).fDistance;
            }
            for (int i = 0; i < size; ++i) {
                PicGisPoint val = m_mapPicGises.get(m_vecTens.elementAt(i));
                val.fWeight = 1.0 / val.fDistance / inverseSum;
            }
        }
    }

    /**
     * Sums picture positions times their weights. Because the weights add to one, the result is a
     * weighted average of the kept positions.
     */
    private PointF getExpectedPicPos() {
        PointF picPoint = new PointF(0, 0);
        int size = m_vecTens.size();
        for (int i = 0; i < size; ++i) {
            PicGisPoint val = m_mapPicGises.get(m_vecTens.elementAt(i));
            picPoint.x += val.fWeight * val.pic_pos.x;
            picPoint.y += val.fWeight * val.pic_pos.y;
        }
        return picPoint;
    }

    // 把距离最远的点换到最后一个位置
    private void sortTenNearestPos() {
        // Swaps only the farthest key with the last slot, and the other keys keep their places.
        // With fewer than POINT_NUM keys it does nothing.
        int size = m_vecTens.size();
        if (size >= POINT_NUM) {
            double max_distance = m_mapPicGises.get(m_vecTens.elementAt(0)).fDistance;
            int farthestIndex = 0;
            for (int i = 1; i < size; ++i) {
                double distance = m_mapPicGises.get(m_vecTens.elementAt(i)).fDistance;
                if (max_distance < distance) {
                    max_distance = distance;
                    farthestIndex = i;
                }
            }
            String key = m_vecTens.elementAt(POINT_NUM - 1);
            m_vecTens.set(POINT_NUM - 1, m_vecTens.elementAt(farthestIndex));
            m_vecTens.set(farthestIndex, key);
        }
    }

    /**
     * Needs the points loaded first, and at least POINT_NUM of them for weights to be assigned.
     * The picture coordinates come back as floats.
     */
    public PointF getLocationPosInPic(double gis_x, double gis_y) {
        findTenNearestPos(gis_x, gis_y);
        assignWeight();
        return getExpectedPicPos();
    }

}
