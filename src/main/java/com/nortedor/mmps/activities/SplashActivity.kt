/*
 * Runs the app's startup gate: it gathers the runtime permissions, and first the
 * draw-over-other-apps permission on devices whose brand contains "lenovo". It then checks
 * connectivity and either signs in with the stored mobile number and FCM token or opens Login.
 * Control passes from onCreate through requestOverlayPermission and onActivityResult to
 * checkPermissions, then onRequestPermissionsResult, checkNetworkAndContinue and signInIfStored.
 * The ApiClient reply comes back through onSuccess or onFailure with the tag "signIn". Both
 * callbacks do their UI work inside runOnUiThread and share the progressDialog field with
 * signInIfStored.
 */
package com.nortedor.mmps.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import com.nortedor.mmps.R
import com.nortedor.mmps.callbacks.ResponseCallback
import com.nortedor.mmps.dialog.AutoHideAlertDialog
import com.nortedor.mmps.dialog.LoadingDialog
import com.nortedor.mmps.network.ApiClient
import com.nortedor.mmps.utilities.AppConstants
import com.nortedor.mmps.utilities.AppController
import com.nortedor.mmps.utilities.JsonParser
import com.nortedor.mmps.utilities.NetworkChecker
import org.json.JSONException
import org.json.JSONObject

class SplashActivity : AppCompatActivity(), ResponseCallback {

    /**
     * Wait in milliseconds before opening Login for an unverified number, so the splash layout
     * stays visible.
     */
    private val SPLASH_DELAY = 1000L
    private val PERMISSION_REQUEST_CODE = 1
    /**
     * Matched in onActivityResult to resume the flow once the overlay settings screen returns.
     */
    private val OVERLAY_REQUEST_CODE = 1234

    /**
     * Requested as one batch; checkPermissions tests these same three one by one, so the two lists
     * must stay in step.
     */
    private val requiredPermissions = arrayOf<String>(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_SMS,
        Manifest.permission.READ_CONTACTS
    )

    /**
     * Created only when null, so repeated sign-ins reuse one dialog; both callbacks dismiss it.
     */
    var progressDialog: LoadingDialog? = null

    private fun checkPermissions() {
        // All three must be granted to skip the request; if any one is missing, all three are
        // requested and the answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
        ) {
            checkNetworkAndContinue()
        } else {
            ActivityCompat.requestPermissions(this, requiredPermissions, PERMISSION_REQUEST_CODE)
        }
    }

    /**
     * When offline, the alert is shown and the activity finishes when the alert closes.
     */
    private fun checkNetworkAndContinue() {
        val nc = NetworkChecker(this)

        if (nc.isOnline()) {
            // Verified users try automatic sign-in at once; others reach Login after SPLASH_DELAY.
            if ((this.applicationContext as AppController).isMobileVerified) {
                signInIfStored()
            } else {
                Handler().postDelayed({
                    startLoginActivity()
                }, SPLASH_DELAY)
            }
        } else {
            val errorMsg = resources.getString(R.string.noInternetConnectionMessage)
            AutoHideAlertDialog(this, "Alert!", errorMsg).apply { setOnDismissListener { this@SplashActivity.finish() } }.show()
        }
    }

    private fun startLoginActivity() {
        startActivity(Intent(this@SplashActivity, Login::class.java))
        finish()
    }

    /**
     * Falls back to Login when the stored number is empty or the FCM token is null. Otherwise it
     * posts both to the sign-in URL with the tag "signIn", which onSuccess checks before opening
     * MainActivity.
     */
    private fun signInIfStored() {
        val mobileNumber = (applicationContext as AppController).mobileNo
        if (mobileNumber.isNotEmpty()) {
            if ((applicationContext as AppController).fcmToken != null) {
                if (progressDialog == null) {
                    progressDialog = LoadingDialog(this@SplashActivity)
                    progressDialog?.setCancelable(false)
                    progressDialog?.show()
                }
                val apiClient = ApiClient()
                apiClient.postDeviceRequest(
                    AppConstants.signInUrl,
                    mobileNumber,
                    (applicationContext as AppController).fcmToken,
                    this,
                    "signIn"
                )
            } else {
                startLoginActivity()
            }
        } else {
            startLoginActivity()
        }
    }

    /**
     * Opens the overlay settings for this package only when drawing over other apps is not yet
     * allowed. When it is already allowed, or the check or launch throws, it goes straight to
     * checkPermissions.
     */
    private fun requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (!Settings.canDrawOverlays(this)) {
                    val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    )
                    startActivityForResult(intent, OVERLAY_REQUEST_CODE)
                } else {
                    checkPermissions()
                }
            } catch (ex: Exception) {
                checkPermissions()
            }
        }
    }

    /**
     * A body containing "404 Not Found" or "DOCTYPE" is treated as an HTML error page and stops
     * here. Anything else must be JSON with statusCode and message. A statusCode of 0 with the tag
     * "signIn" saves the verified status and opens MainActivity. A nonzero code shows the server
     * message, and a null response only dismisses the dialog.
     */
    override fun onSuccess(response: String?, tag: String?) {
        runOnUiThread {
            progressDialog?.dismissProgress()
        }
        if (response != null) {
            if (response.contains("404 Not Found") || response.contains("DOCTYPE")) {
                runOnUiThread {
                    val errorTitle = resources.getString(R.string.title404)
                    val errorMsg = resources.getString(R.string.error_message404)
                    AutoHideAlertDialog(this, errorTitle, errorMsg).show()
                }
                return
            }
        }

        try {
            if (response != null) {
                val responseJson = JSONObject(response)
                // A missing key makes getInt or getString throw JSONException, which lands in the
                // catch below. For example, {"statusCode":1,"message":"x"} shows an alert reading
                // "x".
                val statusCode = responseJson.getInt("statusCode")
                val strMessage = responseJson.getString("message")
                if (statusCode == 0) {
                    if (tag == "signIn") {
                        val parser = JsonParser()
                        val userInfo = parser.parseUser(response)
                        (applicationContext as AppController).saveVerifiedStatus(true)

                        runOnUiThread {
                            val intent = Intent(applicationContext, MainActivity::class.java)
                            intent.putExtra("userInfo", userInfo)
                            AppConstants.groupRepository = userInfo
                            startActivity(intent)
                            finish()
                            // Called after startActivity and finish so the custom enter and exit
                            // animations replace the default transition.
                            overridePendingTransition(R.anim.left_in, R.anim.right_out)
                        }
                    }
                } else {
                    runOnUiThread {
                        AutoHideAlertDialog(this, "Alert!", strMessage).show()
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            runOnUiThread {
                AutoHideAlertDialog(this, resources.getString(R.string.title404), resources.getString(R.string.error_messageInvalidReply)).show()
            }
        }

    }

    /**
     * Dismisses the dialog and shows the error text; no navigation happens, so the user stays on
     * the splash screen.
     */
    override fun onFailure(errorMessage: String?, tag: String?) {
        runOnUiThread {
            progressDialog?.dismissProgress()
            AutoHideAlertDialog(this, "Error!", errorMessage).show()
        }
    }

    /**
     * resultCode is not checked, so any return from the overlay screen moves on to the runtime
     * permissions.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == OVERLAY_REQUEST_CODE) {
            checkPermissions()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash1)

        // Runtime and overlay permissions exist only from API 23; older devices go straight to the
        // network check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val brand = Build.BRAND.toLowerCase()
            // Lenovo devices ask for the overlay permission before the runtime permissions
            if (brand.contains("lenovo")) {
                requestOverlayPermission()
            } else {
                checkPermissions()
            }
        } else {
            checkNetworkAndContinue()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // grantResults are not checked, so startup continues to the network check even when
        // permissions are denied.
        checkNetworkAndContinue()
    }
}
