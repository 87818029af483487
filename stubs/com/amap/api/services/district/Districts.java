// Stand-in for AMap's district data (served by its geocoding and district search): a small table of the districts of
// the cities the app and the server stand-in's seed data use, with their centres in GCJ-02. The city is empty for a
// municipality (Beijing, Shanghai), which the callers read as the province (BaseStationAddActivity); a row with no
// district is the city itself.
package com.amap.api.services.district;

import java.util.ArrayList;
import java.util.List;

public final class Districts {
    public static final class Row {
        public final String adcode, province, city, district;
        public final double lat, lon;

        /** The centre as AMap writes it, longitude first. */
        Row(String adcode, String province, String city, String district, double lon, double lat) {
            this.adcode = adcode;
            this.province = province;
            this.city = city;
            this.district = district;
            this.lat = lat;
            this.lon = lon;
        }

        /** The most precise name: district, else city, else province. */
        public String name() { return !district.isEmpty() ? district : !city.isEmpty() ? city : province; }

        public String address() { return province + city + district; }
    }

    // Districts before cities, so that the first name found in a query is the most precise one.
    private static final Row[] ROWS = {
            new Row("330102", "浙江省", "杭州市", "上城区", 120.171465, 30.250236),
            new Row("330105", "浙江省", "杭州市", "拱墅区", 120.150053, 30.314697),
            new Row("330106", "浙江省", "杭州市", "西湖区", 120.147376, 30.272934),
            new Row("330108", "浙江省", "杭州市", "滨江区", 120.21062, 30.206615),
            new Row("330109", "浙江省", "杭州市", "萧山区", 120.27069, 30.162932),
            new Row("330110", "浙江省", "杭州市", "余杭区", 119.978742, 30.273705),
            new Row("330111", "浙江省", "杭州市", "富阳区", 119.949869, 30.049871),
            new Row("330112", "浙江省", "杭州市", "临安区", 119.715101, 30.231153),
            new Row("330113", "浙江省", "杭州市", "临平区", 120.299376, 30.419025),
            new Row("330114", "浙江省", "杭州市", "钱塘区", 120.493972, 30.322904),
            new Row("330122", "浙江省", "杭州市", "桐庐县", 119.685045, 29.797437),
            new Row("330127", "浙江省", "杭州市", "淳安县", 119.044276, 29.604177),
            new Row("330182", "浙江省", "杭州市", "建德市", 119.279089, 29.472284),
            new Row("330203", "浙江省", "宁波市", "海曙区", 121.539698, 29.874452),
            new Row("330205", "浙江省", "宁波市", "江北区", 121.559282, 29.888361),
            new Row("330206", "浙江省", "宁波市", "北仑区", 121.831303, 29.90944),
            new Row("330211", "浙江省", "宁波市", "镇海区", 121.713162, 29.952107),
            new Row("330212", "浙江省", "宁波市", "鄞州区", 121.558436, 29.831662),
            new Row("330213", "浙江省", "宁波市", "奉化区", 121.41089, 29.662348),
            new Row("330225", "浙江省", "宁波市", "象山县", 121.877091, 29.470206),
            new Row("330226", "浙江省", "宁波市", "宁海县", 121.432606, 29.299836),
            new Row("330281", "浙江省", "宁波市", "余姚市", 121.156294, 30.045404),
            new Row("330282", "浙江省", "宁波市", "慈溪市", 121.248052, 30.177142),
            new Row("110101", "北京市", "", "东城区", 116.418757, 39.917544),
            new Row("110102", "北京市", "", "西城区", 116.366794, 39.915309),
            new Row("110105", "北京市", "", "朝阳区", 116.486409, 39.921489),
            new Row("110106", "北京市", "", "丰台区", 116.286968, 39.863642),
            new Row("110107", "北京市", "", "石景山区", 116.195445, 39.914601),
            new Row("110108", "北京市", "", "海淀区", 116.310316, 39.956074),
            new Row("110109", "北京市", "", "门头沟区", 116.105381, 39.937183),
            new Row("110111", "北京市", "", "房山区", 116.139157, 39.735535),
            new Row("110112", "北京市", "", "通州区", 116.658603, 39.902486),
            new Row("110113", "北京市", "", "顺义区", 116.653525, 40.128936),
            new Row("110114", "北京市", "", "昌平区", 116.235906, 40.218085),
            new Row("110115", "北京市", "", "大兴区", 116.338033, 39.728908),
            new Row("110116", "北京市", "", "怀柔区", 116.637122, 40.324272),
            new Row("110117", "北京市", "", "平谷区", 117.112335, 40.144783),
            new Row("110118", "北京市", "", "密云区", 116.843352, 40.377362),
            new Row("110119", "北京市", "", "延庆区", 115.985006, 40.465325),
            new Row("310101", "上海市", "", "黄浦区", 121.490317, 31.222771),
            new Row("310104", "上海市", "", "徐汇区", 121.43752, 31.179973),
            new Row("310105", "上海市", "", "长宁区", 121.4222, 31.218123),
            new Row("310106", "上海市", "", "静安区", 121.448224, 31.229003),
            new Row("310107", "上海市", "", "普陀区", 121.392499, 31.241701),
            new Row("310109", "上海市", "", "虹口区", 121.491832, 31.26097),
            new Row("310110", "上海市", "", "杨浦区", 121.522797, 31.270755),
            new Row("310112", "上海市", "", "闵行区", 121.375972, 31.111658),
            new Row("310113", "上海市", "", "宝山区", 121.489934, 31.398896),
            new Row("310114", "上海市", "", "嘉定区", 121.250333, 31.383524),
            new Row("310115", "上海市", "", "浦东新区", 121.567706, 31.245944),
            new Row("310116", "上海市", "", "金山区", 121.330736, 30.724697),
            new Row("310117", "上海市", "", "松江区", 121.223543, 31.03047),
            new Row("310118", "上海市", "", "青浦区", 121.113021, 31.151209),
            new Row("310120", "上海市", "", "奉贤区", 121.458472, 30.912345),
            new Row("310151", "上海市", "", "崇明区", 121.397516, 31.626946),
            new Row("330100", "浙江省", "杭州市", "", 120.153576, 30.287459),
            new Row("330200", "浙江省", "宁波市", "", 121.549792, 29.868388),
            new Row("110000", "北京市", "", "", 116.405285, 39.904989),
            new Row("310000", "上海市", "", "", 121.472644, 31.231706),
    };

    private Districts() { }

    /** The district whose centre is nearest to the GCJ-02 point. */
    public static Row nearest(double lat, double lon) {
        Row best = null;
        double bestD = Double.MAX_VALUE, k = Math.cos(Math.toRadians(lat));
        for (Row r : ROWS) {
            if (r.district.isEmpty()) continue;
            double d = (r.lat - lat) * (r.lat - lat) + (r.lon - lon) * (r.lon - lon) * k * k;
            if (d < bestD) { bestD = d; best = r; }
        }
        return best;
    }

    /** The first district or city whose name the text contains, or null. */
    public static Row named(String text) {
        for (Row r : ROWS) if (text != null && text.contains(r.name())) return r;
        return null;
    }

    /** The rows whose adcode or name is the keyword. */
    public static List<Row> byKeyword(String keyword) {
        List<Row> found = new ArrayList<>();
        for (Row r : ROWS) if (r.adcode.equals(keyword) || r.name().equals(keyword)) found.add(r);
        return found;
    }
}
