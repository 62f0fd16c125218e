/*
 * Captures the generic type List<AudioRecord> so Gson can rebuild lists of records.
 */
package com.valdetix.dormivox

import com.google.gson.reflect.TypeToken

class AudioRecordListTypeToken : TypeToken<List<AudioRecord>>()
