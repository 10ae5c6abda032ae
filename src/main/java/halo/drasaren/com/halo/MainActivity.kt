/*
 * Bridges a Flutter app to native Android plugins, analytics and a Bluetooth scale. When the
 * engine is configured, the activity registers generated and hand-written plugins, initializes
 * Umeng and Bugly, and gives the scale a Handler whose messages become strings on a message
 * channel. Each weight reading is parsed by setWeightViewData into the shared scalenow fields,
 * converted to kilograms when the unit is grams, and sent to Dart. Connection changes are sent as
 * status text, and lifecycle callbacks report page sessions to Umeng.
 */
package halo.drasaren.com.halo

import android.content.Intent
import android.os.Handler
import android.util.Log
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StringCodec
import io.flutter.plugins.GeneratedPluginRegistrant
import io.flutter.plugins.hms_scan.OMHmsScanPlugin
import io.flutter.plugins.registrant.AMapPluginRegistrant
import io.flutter.plugins.registrant.AliPushPlugin
import io.flutter.plugins.registrant.BluetoothPluginRegistrant
import io.flutter.plugins.registrant.Bluetooth_Scale
import io.flutter.plugins.registrant.OnlineServicePluginRegistrant
import io.flutter.plugins.registrant.PrintPluginRegistrant
import io.flutter.plugins.registrant.ScanSoundPluginRegistrant
import io.flutter.plugins.um.BuglyPlugin
import io.flutter.plugins.um.UmengSdkPlugin
import io.flutter.plugins.utls.BluetoothUtil

class MainActivity: FlutterFragmentActivity() {
    /**
     * Holds the last parsed weight and unit. Both start as "0" and carry over between readings, so
     * a reading with no unit token keeps the previous unit.
     */
    private val scalenow = SCALENOW()

    class SCALENOW {
        var sformatNetWeight: String = "0"
        var sUnit: String = "0"
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        BluetoothPluginRegistrant.getInstance().registerWith(this, flutterEngine);
        PrintPluginRegistrant().registerWith(this, flutterEngine);
        OnlineServicePluginRegistrant().registerWith(this, flutterEngine);
        OMHmsScanPlugin.registerWith(flutterEngine)
        ScanSoundPluginRegistrant().registerWith(this, flutterEngine);
        flutterEngine.plugins.add(AliPushPlugin())
        AMapPluginRegistrant().registerWith(this, flutterEngine)

        UMConfigure.init(this,"YOUR_UMENG_APPKEY","Umeng", UMConfigure.DEVICE_TYPE_PHONE,null)
        UMConfigure.setLogEnabled(true)
        UmengSdkPlugin.registerWith(this, flutterEngine)
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        BuglyPlugin.registerUM(flutterEngine.dartExecutor.binaryMessenger, this)
        var messageChannel =
            BasicMessageChannel(flutterEngine.dartExecutor.binaryMessenger, Bluetooth_Scale.MESSAGE_CHANNEL, StringCodec.INSTANCE)
        // The Handler is built on the calling thread's Looper. A missing "weight" entry or a
        // non-numeric weight throws inside the try, is logged, and sends nothing for that message.
        Bluetooth_Scale.getInstance(Handler { msg ->
            try {
                when (msg.what) {
                    Bluetooth_Scale.MESSAGE_READ -> {
                        val strRead = msg.data.getString("weight")
                        setWeightViewData(strRead!!)

                        // weights in grams are sent to Flutter as kilograms
                        var netWeight: String = ""
                        // Example: weight "1250" with unit "g" gives 1250 / 1000 = 1.25, which is
                        // sent as "1.25". A "kg" reading is sent unchanged.
                        if (scalenow.sUnit.trim() == "g") {
                            var newWeight = scalenow.sformatNetWeight.toDouble() / 1000
                            netWeight = newWeight.toString()
                        } else {
                            netWeight = scalenow.sformatNetWeight
                        }

                        messageChannel.send(netWeight)
                    }
                    Bluetooth_Scale.MESSAGE_STATE_CHANGE -> when (msg.arg1) {
                        // STATE_NONE and the literal 1 send the same status string. States that
                        // are not listed send nothing.
                        Bluetooth_Scale.STATE_NONE, 1 -> messageChannel.send("无连接")
                        Bluetooth_Scale.STATE_CONNECTING -> messageChannel.send("连接中")
                        Bluetooth_Scale.STATE_CONNECTED -> messageChannel.send("已连接")
                    }
                }
            } catch (e: Exception) {
                Log.e("蓝牙秤连接错误",e.message.toString())
            }

            // Returning false means the callback has not handled the message, so the Handler's own
            // handleMessage also runs.
            false
        }).registerWith(flutterEngine)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //当用户授权开启蓝牙后，会走到此。
        //再进行再次链接
        if (resultCode == RESULT_OK && requestCode == BluetoothUtil.REQUEST_ENABLE_BLUETOOTH) {
            BluetoothPluginRegistrant.getInstance().activeBluetoothCallback()
            return
        }
    }
    private fun setWeightViewData(orignalweight: String) {
        // Only the two-character "\r\n" pair is removed, so a lone carriage return or line feed
        // stays in the text. The next step then drops every plus sign.
        val strData = "\r\n".toRegex().replace(orignalweight, "")
        val weights = "\\+".toRegex().replace(strData, "")
        // Splitting on single spaces leaves an empty token for each extra space; those are skipped.
        // Every other token than "g" or "kg" overwrites the weight, so the last one wins. For
        // example, "+1250 g\r\n" becomes "1250 g", giving the weight "1250" and the unit "g".
        val strs = " ".toRegex().split(weights, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (item in strs) {
            if (item.isNotBlank()) {

                if (item == "g" || item == "kg") {
                  scalenow.sUnit = item
                } else {
                    scalenow.sformatNetWeight = item
                }
            }
        }
    }




    /**
     * MobclickAgent onPause and onResume are paired with the activity lifecycle so that Umeng can
     * measure each session.
     */
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        Log.i("UMLog", "onPause@MainActivity")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        Log.i("UMLog", "onResume@MainActivity")
    }
}
