/*
 * Stand-in for the app's backend server, which can't be had here: a small working replacement on
 * the JDK's HTTP server and Gson. It answers each path of ApiService and PublicApiService from the
 * data file stubs/backend-data.json, keeps per-device state (the app's device-id header) in memory and
 * wraps every answer, success or error, in the app's ApiResponse shape.
 * It is also the billing stand-in and answers unpaid: its payment page takes no payment, and no
 * request makes a device VIP; only a test's own call to makeVip() does.
 * Tests and AppStart run it in-process at api_base_url (http://127.0.0.1:8080/); alone, it runs from
 * main() (see README).
 */
package stubs

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random
import zare.dev.mozahemyab.network.ApiClient

class BackendStub(val port: Int = 8080, dataFile: File = File("stubs/backend-data.json")) {

    /** The data file's content; tests may change the versions, show_premium, the spin cooldown and the prizes. */
    class Data(
        var latestVersionCode: Int,
        var minimumVersionCode: Int,
        val latestVersionName: String,
        val messageFa: String,
        var showPremium: Boolean,
        val searchCredits: Int,
        var spinCooldownSeconds: Long,
        val spinResetKey: String,
        val spinResetCost: Int,
        val directory: List<JsonObject>,
        val plans: List<JsonObject>,
        var prizes: List<JsonObject>,
    )

    class Device {
        @Volatile var vip = false
        @Volatile var lastSpinAt = 0L
        @Volatile var lastPrize: String? = null
        val contacts: MutableSet<String> = ConcurrentHashMap.newKeySet()
    }

    private class Request(val device: Device, val deviceId: String, val body: JsonObject, val host: String)

    private class Reply(val status: Int, val message: String, val data: Any? = null)

    private val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
    val data: Data = gson.fromJson(dataFile.readText(), Data::class.java)
    private val devices = ConcurrentHashMap<String, Device>()

    /** The path of every request answered, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    fun device(id: String): Device = devices.getOrPut(id) { Device() }

    /** Only a test's own call makes a device VIP; no request can. */
    fun makeVip(deviceId: String) {
        device(deviceId).vip = true
    }

    fun start(): BackendStub {
        handle("/app/check-version") {
            val versionCode = body["version_code"].asInt
            val updateType = when {
                versionCode < data.minimumVersionCode -> "mandatory"
                versionCode < data.latestVersionCode -> "normal"
                else -> null
            }
            Reply(200, "ok", mapOf(
                "update_type" to updateType,
                "latest_version_code" to data.latestVersionCode,
                "latest_version_name" to data.latestVersionName,
                "minimum_version_code" to data.minimumVersionCode,
                "message_fa" to data.messageFa,
                "show_premium" to data.showPremium,
            ))
        }
        handle("/user/me") {
            val secondsLeft = secondsLeft(device)
            Reply(200, "ok", mapOf(
                "device_id" to deviceId,
                "is_vip" to device.vip,
                "vip_expire_date_timestamp" to 0,
                "vip_days_left" to 0,
                "search_credits" to data.searchCredits,
                "message" to if (device.vip) "کاربر ویژه" else "کاربر عادی",
                "show_premium" to data.showPremium,
                "spinner_status" to mapOf("can_spin" to (secondsLeft == 0L), "seconds_left" to secondsLeft),
            ))
        }
        handle("/contacts/upload") {
            device.contacts.addAll(body.getAsJsonArray("numbers").map { it.asString })
            Reply(200, "ok", device.contacts.size)
        }
        handle("/search/mobile") {
            val mobile = body["mobile"].asString
            results(data.directory.filter { it["mobile"].asString == mobile })
        }
        handle("/search/name") {
            val name = body["name"].asString
            val matches = data.directory.filter { it["name"].asString.contains(name, ignoreCase = true) }
            results(matches.drop(body["offset"].asInt).take(body["limit"].asInt))
        }
        handle("/spinner/items") {
            val secondsLeft = secondsLeft(device)
            Reply(200, "ok", mapOf(
                "prizes" to data.prizes,
                "can_spin" to (secondsLeft == 0L),
                "seconds_left" to secondsLeft,
                "cost_to_skip" to data.spinResetCost,
            ))
        }
        handle("/spinner/spin") {
            val secondsLeft = secondsLeft(device)
            if (secondsLeft > 0) {
                Reply(429, "تا چرخش بعدی $secondsLeft ثانیه مانده است")
            } else {
                val prize = data.prizes[Random.nextInt(data.prizes.size)]
                device.lastSpinAt = System.currentTimeMillis()
                device.lastPrize = prize["name"].asString
                Reply(200, "ok", mapOf("winner_id" to prize["id"].asInt, "value" to prize["name"].asString))
            }
        }
        handle("/vip/plans") { Reply(200, "ok", mapOf("plans" to data.plans)) }
        handle("/payment/initiate") {
            val planKey = body["plan_key"]?.asString
            if (planKey == data.spinResetKey || data.plans.any { it["plan_key"].asString == planKey }) {
                Reply(200, "ok", mapOf("payment_url" to "http://$host/pay/$planKey?device=$deviceId"))
            } else {
                Reply(404, "پلن نامعتبر است")
            }
        }
        // The payment page of the billing stand-in: it never takes a payment.
        handle("/pay/") { Reply(402, "پرداخت در این محیط انجام نمی‌شود") }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private fun secondsLeft(device: Device): Long {
        if (device.lastSpinAt == 0L) return 0
        val passed = (System.currentTimeMillis() - device.lastSpinAt) / 1000
        return (data.spinCooldownSeconds - passed).coerceAtLeast(0)
    }

    private fun results(found: List<JsonObject>): Reply =
        if (found.isEmpty()) Reply(404, "نتیجه‌ای یافت نشد") else Reply(200, "ok", mapOf("results" to found))

    private fun handle(path: String, answer: Request.() -> Reply) {
        server.createContext(path) { exchange ->
            requests.add(exchange.requestURI.path)
            val text = exchange.requestBody.reader().readText()
            val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
            val deviceId = exchange.requestHeaders.getFirst(ApiClient.DEVICE_ID_HEADER).orEmpty()
            val reply = Request(device(deviceId), deviceId, body, exchange.requestHeaders.getFirst("Host")).answer()
            val bytes = gson.toJson(mapOf("status_code" to reply.status, "message" to reply.message, "data" to reply.data)).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }
}

fun main(args: Array<String>) {
    val stub = BackendStub(args.firstOrNull()?.toInt() ?: 8080).start()
    println("backend stand-in listening on http://127.0.0.1:${stub.port}/")
}
