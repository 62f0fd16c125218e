/*
 * Holds process-wide mailboxes in a companion object: growing lists of PostData and PostDataBLE
 * entries and a single latest PostDataActivity. The getters return the backing lists themselves,
 * typed read-only, so a later put or clear changes what an earlier caller holds.
 */
package com.valdetix.dormivox

// Object für globale Posteingänge
class post {

    companion object {

        private val dataList: MutableList<PostData> = mutableListOf()
        private val dataList_BLE: MutableList<PostDataBLE> = mutableListOf()

        /**
         * Only the latest value is kept: each set_input replaces the previous one, and get_input
         * returns null until the first call.
         */
        private var dataList_Activity: PostDataActivity? = null
        var buffer: Int = 0

        // BLE Einträge hinzufügen
        fun BLE_put_it(data: PostDataBLE) {
            dataList_BLE.add(data)
        }

        fun BLE_get_it(): List<PostDataBLE> {
            return dataList_BLE
        }

        fun BLE_clear_it() {
            dataList_BLE.clear()
        }

        // Andere Einträge (nicht BLE) hinzufügen
        fun put_it(data: PostData) {
            dataList.add(data)
        }

        fun get_it(): List<PostData> {
            return dataList
        }

        fun clear_it() {
            dataList.clear()
        }

        // Aktivitätsdaten setzen
        fun set_input(data: PostDataActivity) {
            dataList_Activity = data
        }

        fun get_input(): PostDataActivity? {
            return dataList_Activity
        }
    }
}
