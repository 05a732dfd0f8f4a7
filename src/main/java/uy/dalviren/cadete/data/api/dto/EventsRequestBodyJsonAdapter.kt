/*
 * Converts an EventsRequestBody to and from a JSON object whose single key "events" holds a list
 * of OutgoingEvent, passing that list to a list adapter obtained from Moshi.
 */
package uy.dalviren.cadete.data.api.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EventsRequestBodyJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EventsRequestBody>() {
  /**
   * The position of "events" in this list is the index that selectName returns as 0 below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("events")

  private val listOfOutgoingEventAdapter: JsonAdapter<List<OutgoingEvent>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, OutgoingEvent::class.java),
      emptySet(), "events")

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("EventsRequestBody").append(')') }

  override fun fromJson(reader: JsonReader): EventsRequestBody {
    var events: List<OutgoingEvent>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives 0 for "events" and -1 for any other key, and a repeated "events" key
      // overwrites the earlier list.
      when (reader.selectName(options)) {
        0 -> events = listOfOutgoingEventAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("events", "events", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object with no "events" key fails here with missingProperty, while an explicit null fails
    // earlier with unexpectedNull.
    return EventsRequestBody(
        events = events ?: throw Util.missingProperty("events", "events", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: EventsRequestBody?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("events")
    listOfOutgoingEventAdapter.toJson(writer, value_.events)
    writer.endObject()
  }
}
