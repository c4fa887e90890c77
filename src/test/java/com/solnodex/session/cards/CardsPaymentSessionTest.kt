/*
 * Checks the application's card-payment session against a local cards API server whose URL is put
 * in the cards.api.url system property before any test runs. A payment in an opened session
 * succeeds and is recorded once. API errors come back as SessionResult.Failure carrying a
 * CardsSessionException code, while transport errors such as IOException are thrown to the caller.
 */
package com.solnodex.session.cards

import com.obviren.travelioapp.MainApplication
import com.solnodex.session.cards.models.CardsRequestDto
import com.solnodex.session.cards.network.CardsClient
import com.solnodex.session.cards.network.CardsPaymentSession
import com.solnodex.session.cards.network.CardsSessionError
import com.solnodex.session.cards.network.CardsSessionException
import common.Logger
import common.SessionResult
import java.io.IOException
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.CardsApiServer

@RunWith(RobolectricTestRunner::class)
class CardsPaymentSessionTest {
    companion object {
        private lateinit var server: CardsApiServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = CardsApiServer()
            // Set in @BeforeClass, before Robolectric creates the application for the first test.
            System.setProperty("cards.api.url", server.url())
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            System.clearProperty("cards.api.url")
            server.close()
        }
    }

    /**
     * Read on each use, since each test gets a new application and session.
     */
    private val session get() = (RuntimeEnvironment.getApplication() as MainApplication).cardsPaymentSession

    @Test
    fun paysInAKnownSession() = runBlocking {
        val id = server.openSession()
        val result = session.execute(CardsRequestDto(15000, "IDR", "tok_1"), id) as SessionResult.Success
        val payment = result.result as JsonObject
        assertEquals("SUCCEEDED", payment["status"]!!.jsonPrimitive.content)
        assertEquals(id, payment["session_id"]!!.jsonPrimitive.content)
        assertEquals(1, server.payments(id).size)
    }

    @Test
    fun apiErrorsBecomeFailures() = runBlocking {
        val unknown = session.execute(CardsRequestDto(15000, "IDR", "tok_1"), "cs_missing") as SessionResult.Failure
        assertEquals(CardsSessionError.SESSION_NOT_FOUND, (unknown.error as CardsSessionException).errorCode)
        val id = server.openSession()
        // An amount of 0 with an empty token is refused with a validation error, and the session
        // records no payment.
        val invalid = session.execute(CardsRequestDto(0, "IDR", ""), id) as SessionResult.Failure
        assertEquals(CardsSessionError.API_VALIDATION_ERROR, (invalid.error as CardsSessionException).errorCode)
        assertEquals(0, server.payments(id).size)
    }

    @Test
    fun otherExceptionsPassThrough() {
        // A server closed at once leaves a URL with nothing listening, so the request fails with
        // IOException, which execute throws rather than wrapping in a Failure.
        val closed = CardsApiServer().apply { close() }
        val offline = CardsPaymentSession(CardsClient(closed.url()), Logger("test"))
        assertThrows(IOException::class.java) {
            runBlocking { offline.execute(CardsRequestDto(15000, "IDR", "tok_1"), "cs_1") }
        }
    }
}
