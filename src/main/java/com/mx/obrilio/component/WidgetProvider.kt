/*
 * Builds one RemoteViews and pushes it to every placed widget. The system's onUpdate counts any
 * saved city as a located state, while updateCity passes the location result it is given. Both
 * re-read location_info, so the widget shows whatever was saved last.
 */
package com.mx.obrilio.component

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews
import com.mx.obrilio.R
import com.zm.common.Kue
import configs.getSp

/** The home screen widget that shows the city of the last fix, saved as location_info "cityCode#cityName". */
class WidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        show(context, appWidgetManager, appWidgetIds, savedCityName() != null)
    }

    companion object {
        /** Shows the saved city on every placed widget, and whether the latest location succeeded. */
        fun updateCity(context: Context, isLocationSuccess: Boolean) {
            val manager = AppWidgetManager.getInstance(context)
            show(context, manager, manager.getAppWidgetIds(ComponentName(context, WidgetProvider::class.java)), isLocationSuccess)
        }

        private fun savedCityName(): String? =
            getSp(Kue.kue).getString("location_info", null)?.substringAfter('#', "")?.takeIf { it.isNotEmpty() }

        private fun show(context: Context, manager: AppWidgetManager, ids: IntArray, isLocationSuccess: Boolean) {
            val views = RemoteViews(context.packageName, R.layout.widget_city)
            views.setTextViewText(R.id.tv_widget_city, savedCityName() ?: context.getString(R.string.widget_city_none))
            views.setTextViewText(R.id.tv_widget_location_state, context.getString(
                if (isLocationSuccess) R.string.widget_location_success else R.string.widget_location_failed))
            // Every id gets the same views, replacing each widget's whole content.
            manager.updateAppWidget(ids, views)
        }
    }
}
