/*
 * Part of the backend stand-in (see BackendServer): weather and calendar. A city's forecast is computed
 * from its climate in weather.json (January and July highs and lows, districts sharing their city's),
 * the requested date range and a per city and day variation; the calendar from today's date and the
 * festivals in weather.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class WeatherApi {
    private static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private static final int MAX_DAYS = 15;

    private WeatherApi() {
    }

    static void register() {
        BackendServer.route("/weather/forecast", WeatherApi::forecast);
        BackendServer.route("/weather/calendar", call -> calendar());
    }

    private static Object forecast(BackendServer.Call call) throws BackendServer.ApiError {
        String city = call.param("city");
        JsonObject data = BackendServer.data("weather");
        JsonObject districts = data.getAsJsonObject("districts");
        String climateOf = city != null && districts.has(city) ? districts.get(city).getAsString() : city;
        JsonObject climate = climateOf == null ? null : data.getAsJsonObject("cities").getAsJsonObject(climateOf);
        if (climate == null) {
            throw new BackendServer.ApiError(404, "no weather for city " + city);
        }
        int days;
        try {
            days = call.param("days") == null ? 1 : Integer.parseInt(call.param("days"));
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(400, "days must be a number");
        }
        days = Math.max(1, Math.min(MAX_DAYS, days));
        JsonArray weathers = data.getAsJsonArray("weathers");
        LocalDateTime now = LocalDateTime.now(CHINA);
        List<Map<String, Object>> dayList = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            LocalDate date = now.toLocalDate().plusDays(i);
            int[] temps = temperatures(climate, city, date);
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("date", date.toString());
            day.put("weather", weather(weathers, city, date, temps[1]));
            day.put("temp_max", temps[0]);
            day.put("temp_min", temps[1]);
            dayList.add(day);
        }
        List<Map<String, Object>> hourList = new ArrayList<>();
        for (int i = 1; i <= 24; i++) {
            LocalDateTime time = now.withMinute(0).withSecond(0).withNano(0).plusHours(i);
            int[] temps = temperatures(climate, city, time.toLocalDate());
            // Warmest at 14:00, coolest at 2:00.
            double share = (1 + Math.cos(2 * Math.PI * (time.getHour() - 14) / 24.0)) / 2;
            Map<String, Object> hour = new LinkedHashMap<>();
            hour.put("time", String.format("%02d:00", time.getHour()));
            hour.put("weather", weather(weathers, city, time.toLocalDate(), temps[1]));
            hour.put("temp", (int) Math.round(temps[1] + (temps[0] - temps[1]) * share));
            hourList.add(hour);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("city_name", city);
        answer.put("days", dayList);
        answer.put("hours", hourList);
        return answer;
    }

    /** {high, low} of the day: the climate between January and July by season, plus up to ±2 °C. */
    private static int[] temperatures(JsonObject climate, String city, LocalDate date) {
        JsonArray january = climate.getAsJsonArray("jan");
        JsonArray july = climate.getAsJsonArray("jul");
        double summer = (1 - Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.0)) / 2;
        int variation = new Random((city + date).hashCode()).nextInt(5) - 2;
        int high = (int) Math.round(january.get(0).getAsInt() + (july.get(0).getAsInt() - january.get(0).getAsInt()) * summer);
        int low = (int) Math.round(january.get(1).getAsInt() + (july.get(1).getAsInt() - january.get(1).getAsInt()) * summer);
        return new int[]{high + variation, low + variation};
    }

    /** One of the data file's weathers per city and day; rain falls as snow below freezing. */
    private static String weather(JsonArray weathers, String city, LocalDate date, int low) {
        String weather = weathers.get(new Random((date + city).hashCode()).nextInt(weathers.size())).getAsString();
        return low < 0 ? weather.replace('雨', '雪') : weather;
    }

    private static Object calendar() {
        LocalDate today = LocalDate.now(CHINA);
        JsonObject festivals = BackendServer.data("weather").getAsJsonObject("festivals");
        String monthDay = String.format("%02d-%02d", today.getMonthValue(), today.getDayOfMonth());
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("date", today.toString());
        answer.put("week", WEEK[today.getDayOfWeek().getValue() - 1]);
        answer.put("festival", festivals.has(monthDay) ? festivals.get(monthDay).getAsString() : "");
        return answer;
    }
}
