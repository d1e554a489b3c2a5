// Stands in for the document database SDK's aggregation types and its result mapping.
package com.google.firebase.firestore

import client.Datastore
import client.QueryRunner
import client.QueryTarget
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import wire.AggregationResponseMessage

/** An aggregation with alias c over field a() (null for a count). */
abstract class d_2(val c: String, private val field: String?) {
    fun a() = field
}

class b_2(alias: String) : d_2(alias, null)
class c_2(alias: String, field: String) : d_2(alias, field)
class a_2(alias: String, field: String) : d_2(alias, field)

/** An aggregate query: query, run through runner. */
class f_2(val runner: QueryRunner, val query: QueryTarget)

/** Job 19 (the only one): maps the answer's aggregate_N values back to the caller's aliases. */
class m0_2(job: Int, ds: Datastore, private val aliases: HashMap<String, String>) : Continuation<AggregationResponseMessage, Map<String, Any?>> {
    override fun then(t: Task<AggregationResponseMessage>) = t.result.fields.mapKeys { aliases[it.key]!! }
}

enum class p0_2 { UNAVAILABLE }

class q0_2(message: String, val code: p0_2) : Exception(message)
