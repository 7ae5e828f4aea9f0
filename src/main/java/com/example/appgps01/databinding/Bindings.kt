// The view bindings Android's build would generate, by hand, with only what the map screens use.
package com.example.appgps01.databinding

import android.view.LayoutInflater
import android.view.View
import com.example.appgps01.R

/**
 * Binds only the inflated root, so callers find the child views by id.
 */
class ActivityMapsBinding(val root: View) {
    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityMapsBinding(inflater.inflate(R.layout.activity_maps, null, false))
    }
}

class ActivityMaps2Binding(val root: View) {
    companion object {
        /**
         * Inflates activity_maps2 with no parent view and without attaching it.
         */
        fun inflate(inflater: LayoutInflater) = ActivityMaps2Binding(inflater.inflate(R.layout.activity_maps2, null, false))
    }
}
