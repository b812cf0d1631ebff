/*
 * Aggregate totals: number of ended trips, number of catches and total weight.
 */
package com.example.androidemptyproject.data

data class JournalSummary(val endedTrips: Int, val totalCatches: Int, val totalWeight: Double)
