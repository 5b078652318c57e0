/*
 * Checks that PremiumIapFetcher emits exactly one Resource into a flow. While StandIn's server
 * runs, that Resource is a Success carrying the lifetime product id; once the server is stopped,
 * it is a Failure.
 */
package dev.ai.generator.art.remote

import app.remote.ApiRepository
import app.remote.PremiumIapFetcher
import common.Resource
import dev.ai.generator.art.data.remote.response.PremiumIAPResponse
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class PremiumIapFetcherTest {

    /**
     * runBlocking waits for the flow to complete, and single() fails the test if the fetcher emits
     * no value or more than one.
     */
    private fun fetch(): Resource<PremiumIAPResponse> = runBlocking {
        flow { PremiumIapFetcher(ApiRepository()).fetch(this) }.toList().single()
    }

    @Test
    fun theFetcherReturnsTheProductIdsOrTheFailure() {
        StandIn.start()
        val result = fetch()
        assertEquals("cakerecipes_lifetime", (result as Resource.Success).data.lifeTimePremiumId)
        StandIn.stop()
        assertTrue(fetch() is Resource.Failure)
    }
}
