/*
 * Shows a photographed page, sends it for image translation and displays the translated picture
 * that comes back. The image path and languages arrive as intent extras. Luban compresses the
 * image, a client-credentials token is requested with keys read from PrefsUtil, and the compressed
 * file is uploaded as a multipart form. A non-empty base64 image in the reply is decoded into a
 * Bitmap, and tapping the picture then switches between it and the original. Every failure clears
 * the stored translation and opens a dialog whose confirm closes the screen.
 */
package com.evrerio.wwqqq.rasstttt

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrerio.wwqqq.base.BaseActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.jj.scan.starflash.R
import com.jj.scan.starflash.apiFast.SimpleApiResult
import com.obmeren.ocr.TranslationResponse
import app.net.remote.api.service.ApiClient
import app.ui.dialog.ConfirmDialog
import app.util.core.ClickHelper
import app.util2.Navigator
import app.util2.PrefsUtil
import app.util.core.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * The activity's state lives in its fields; each run of startTranslation overwrites the previous
 * result.
 */
class LLASSTZ : BaseActivity() {
    /**
     * Set from the "photos" extra and reloaded with Glide whenever the view switches back to the
     * original image.
     */
    private var imagePath: String? = null
    private var confirmDialog: ConfirmDialog? = null
    private var noTextDialog: ConfirmDialog? = null
    private var hintTimer: Disposable? = null
    /**
     * Cleared together with translatedBase64 on every failure path; the tap-to-switch handler only
     * acts when both hold a result.
     */
    private var translatedBitmap: Bitmap? = null
    private var languagePanel: LanguageDialog? = null
    private var translatedBase64: String? = null
    /**
     * Sent as the "from" and "to" form fields; the language dialog replaces them before a new
     * translation.
     */
    private var fromLanguage = "auto"
    private var toLanguage = "en"
    private var fromText = "自动检测"
    private var toText = "英语"

    /**
     * 翻译模式0:原图  1：译图
     */
    private  var translateMode = 1
    /**
     * Back presses go through the same confirm dialog as the close and back icons instead of
     * finishing directly.
     */
    override fun onBackPressed() {
      showExitDialog()
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops a running hint countdown so hideTranslateHint cannot run after the views are gone.
        hintTimer?.dispose();
    }
    override fun getLayoutId(): Int {
        return R.layout.preview_traslation
    }

      /**
       * Starts its own coroutine in lifecycleScope, so the caller returns before the upload
       * finishes; the result is applied to the views after the call resumes.
       */
      fun getTranslation(accessToken:String,hashMap : HashMap<String, RequestBody>,filePart:MultipartBody.Part){
     lifecycleScope.launch {
            try {
                val response: SimpleApiResult<TranslationResponse> =
                    ApiClient(3).service
                        .translate(accessToken, hashMap, filePart);
                          val resp = response.data;
                          // Only code 0 with a non-null data object counts as success; anything
                          // else goes to the no-text dialog like a thrown error.
                          if (response.code==0 && resp!=null) {
                                       translatedBase64 = resp.pasteImg
                                       // A successful reply with no pasted image is treated the
                                       // same as a failure.
                                       if (translatedBase64.isNullOrEmpty()) {
                                               translatedBitmap=null
                                               translatedBase64=""
                                               showNoTextDialog()
                                       } else {
                                               findViewById<TextView>(R.id.tv_agin_shoot).visibility =
                                                VISIBLE
                                               findViewById<ImageView>(R.id.iv_close).visibility =
                                                GONE
                                               findViewById<LLASSSZ>(R.id.scanner_view).visibility =
                                                GONE

                                                ToastUtils.showShort("翻译成功");
                                             // Base64.decode throws IllegalArgumentException on
                                             // malformed input, which the catch below turns into
                                             // the no-text dialog; decodeByteArray returns null
                                             // for bytes that are not an image.
                                             val decodedBytes =
                                               Base64.decode(translatedBase64, Base64.DEFAULT)
                                             translatedBitmap = BitmapFactory.decodeByteArray(
                                                decodedBytes,
                                              0,
                                              decodedBytes.size
                                             )
                                             findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(
                                             translatedBitmap
                                            )
                                            // Marks the translated image as shown so the first tap
                                            // switches to the original.
                                            showTranslateMode(1)
                         }
                     }else {
                           translatedBitmap=null
                           translatedBase64=""
                           showNoTextDialog()
                     }
            }catch (  e: Exception) {
                  // Rethrowing lets lifecycle cancellation end the coroutine quietly instead of
                  // opening a dialog on a closing screen.
                  if (e is CancellationException) throw e
                  translatedBitmap=null
                  translatedBase64=""
                  showNoTextDialog()
                   }
                   }
    }

    /**
     * Resets the views to the in-progress state and runs the whole chain again, token request
     * included. imagePath must be non-null here because of the !! below.
     */
    private fun startTranslation() {
       findViewById<ImageView>(R.id.iv_close).visibility = VISIBLE
        findViewById<TextView>(R.id.tv_agin_shoot).visibility = GONE
         findViewById<LLASSSZ>(R.id.scanner_view).setText("")
         findViewById<LLASSSZ>(R.id.scanner_view).visibility = VISIBLE

        // With ignoreBy(100), Luban leaves files of up to about 100 KB uncompressed and compresses
        // larger ones before handing the result to onSuccess.
        Luban.with(this)
            .load(imagePath!!)
            .ignoreBy(100)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {

                }
                override fun onSuccess(file: File) {
                     // The token request and the upload are suspend calls that run off the main
                     // thread; both coroutines are cancelled when the screen is destroyed.
                     lifecycleScope.launch {
                         try {
                             // Form parameters of an OAuth client-credentials grant; the id and
                             // secret come from PrefsUtil and are not checked for presence.
                             val tokenParams: MutableMap<String, Any> = HashMap()
                             tokenParams["grant_type"] = "client_credentials"
                             tokenParams["client_id"] = PrefsUtil.getString("baidu_ak")
                             tokenParams["client_secret"] = PrefsUtil.getString("baidu_sk")
                             val token = ApiClient(3).service
                                 .fetchToken(tokenParams)
                             // The token result is serialized back to JSON so the field can be
                             // read by name; getString throws JSONException when "access_token" is
                             // missing, and that is caught below.
                             val jsonStr: String = Gson().toJson(token)
                             val jsonObj = JSONObject(jsonStr);
                             val accessToken = jsonObj.getString("access_token")
                             // Only a non-empty token leads to the upload.
                             if (accessToken.isNotEmpty()) {
                                 val map = HashMap<String, RequestBody>();
                                 map["from"] = createTextBody(fromLanguage)
                                 map["to"] = createTextBody(toLanguage)
                                 map["v"] = createTextBody("3")
                                 map["paste"] = createTextBody("1")
                                 // The file goes under the form field name "image"; the four text
                                 // fields travel beside it in the same multipart request.
                                 getTranslation(accessToken, map, createFilePart(file, "image"))
                             }
                         } catch (e: Exception) {
                             if (e is CancellationException) throw e
                             translatedBitmap=null
                             translatedBase64=""
                             showNoTextDialog()
                         }
                     }
                }
                // A compression failure ends the same way as a network failure.
                override fun onError(e: Throwable) {
                    translatedBitmap=null
                    translatedBase64=""
                    showNoTextDialog()
                }

            }).launch()

    }

      fun createFilePart(file: File, params: String): MultipartBody.Part {
             // The file part uses the media type "image/*"; createTextBody labels each text field
             // "multipart/form-data".
             val fileBody = file.asRequestBody("image/*".toMediaType())
             return MultipartBody.Part.createFormData(params, file.name, fileBody)
      }

     fun createTextBody(obj: String): RequestBody {
          return obj.toRequestBody("multipart/form-data".toMediaType())
     }

    /**
     * One ConfirmDialog instance is shared with the retake button, so the title, message and
     * listener are set again on every call to override whatever the other path left.
     */
    private fun showExitDialog() {
           if (confirmDialog == null) {
                   confirmDialog =ConfirmDialog(
                              this, "提示", "返回将放弃已拍摄页面，确认返回吗？" )
          }
          confirmDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                          override fun onConfirm() {
                              this@LLASSTZ.finish() }
          })
          confirmDialog!!.show()
          // Title and message are applied after show(), on the already created dialog.
          confirmDialog!!.setTitle("提示")
            confirmDialog!!.setMessage("返回将放弃已拍摄页面，确认返回吗？")
    }

    /**
     * The dialog is created once and offers only a confirm action, which closes the screen.
     */
    private fun showNoTextDialog() {
            if (noTextDialog == null) {
            noTextDialog= ConfirmDialog(
                this, "", "没有检测到您要翻译的文字，请确认拍摄文字清晰，语言方向正确",false )
            }
             noTextDialog!!.show();
             noTextDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                override fun onConfirm() { this@LLASSTZ.finish() }
         })
    }

    /**
     * Stores the mode (1 = translated shown, 0 = original) and shows a hint naming the image a tap
     * would switch to.
     */
    private fun showTranslateMode(mode:Int ) {
          this.translateMode=mode;
          findViewById<TextView>(R.id.tv_qh).visibility = VISIBLE
           if(this.translateMode==1) {
               findViewById<TextView>(R.id.tv_qh).text="点击图片切换原图"
           }else {
               findViewById<TextView>(R.id.tv_qh).text="点击图片切换译图"
           }
          // intervalRange(0, 4, 0, 1, SECONDS) emits 0, 1, 2, 3 at 0 s, 1 s, 2 s and 3 s and then
          // completes, so the hint disappears about three seconds after it appears; hintTimer
          // keeps the subscription for disposal.
          hintTimer = Observable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnNext { i: Long ->
                            }
                    .doOnComplete { hideTranslateHint() }
                    .subscribe()
    }
     private fun hideTranslateHint() {
            findViewById<TextView>(R.id.tv_qh).visibility = GONE;
     }

    override fun initListeners() {

    }

    /**
     * Wires the close, back, retake, image-tap and language controls, then starts a translation
     * when an image path was passed in.
     */
    override fun initData(savedInstanceState: Bundle?) {
          PrefsUtil.put( "isFirst",true);
         val topBar = findViewById<RelativeLayout>(R.id.rl_top)
         Navigator.applyTo(this, topBar)
            ImmersionBar
                 .with(this)
                 .statusBarDarkFont(false)
                 .init()
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                   showExitDialog()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
                   showExitDialog()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                   showExitDialog()
        }
        if (intent != null) {
              imagePath = intent.getStringExtra("photos")
              // A missing extra keeps the "auto"/"en" defaults.
              fromLanguage = intent.getStringExtra("from") ?: fromLanguage
              toLanguage = intent.getStringExtra("to") ?: toLanguage
             // Missing label extras keep the default label strings.
             fromText = intent.getStringExtra("fromTxt") ?: fromText
             toText = intent.getStringExtra("toTxt") ?: toText
              findViewById<TextView>(R.id.tv_form).text=fromText
              findViewById<TextView>(R.id.tv_to).text=toText
        }
        // Without a "photos" extra nothing is loaded and no translation starts.
        if (imagePath != null) {
                Glide.with(this).load(imagePath).into(findViewById<ImageView>(R.id.iv_translation_content))
                startTranslation() }
        // Retake reuses confirmDialog with its own title and message; confirming only finishes the
        // activity.
        ClickHelper.bind(findViewById<TextView>(R.id.tv_agin_shoot)) {
                  if (confirmDialog == null) {
                       confirmDialog =ConfirmDialog(
                               this, "重拍替换", "重拍替换将删除当前图片，确定重拍吗？" )
                  }
                  confirmDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                                 override fun onConfirm() {
                                 this@LLASSTZ.finish() }
                        })
                 confirmDialog!!.show()
                 confirmDialog!!.setTitle("重拍替换")
                 confirmDialog!!.setMessage("重拍替换将删除当前图片，确定重拍吗？")
                }

       // Does nothing until a translation has succeeded. From mode 1 it reloads the original file
       // and sets mode 0; from mode 0 it shows the stored bitmap and sets mode 1.
       ClickHelper.bind(findViewById<ImageView>(R.id.iv_translation_content)) {
                 if(!translatedBase64.isNullOrEmpty()&&translatedBitmap!=null ) {
                       if(translateMode ==1) {
                           if (imagePath!=null){
                              Glide.with(this).load(imagePath)
                              .into(findViewById<ImageView>(R.id.iv_translation_content))
                            }
                          this@LLASSTZ.translateMode=0;
                       }else{
                              findViewById<ImageView>(R.id.iv_translation_content)
                              .setImageBitmap(translatedBitmap)
                             this@LLASSTZ.translateMode=1;
                       }
                           // Cancels the previous countdown so an earlier timer cannot hide the
                           // hint that showTranslateMode is about to show.
                           hintTimer?.dispose()
                           showTranslateMode(translateMode)
                 }
        }

        // The LanguageDialog is created once and shown again on later taps.
        ClickHelper.bind(findViewById<RelativeLayout>(R.id.ly_translation)){
                    if (languagePanel==null){
                            languagePanel = LanguageDialog(this)
                    }
                languagePanel!!.showDialog(supportFragmentManager);
                // The listener is assigned after showDialog and replaced on each open, so only the
                // latest one receives the selection.
                languagePanel!!.listener = object : LanguageDialog.OnLanguagesSelectedListener {
                    override fun onLanguagesSelected(mfrom:String,mto:String,mfromTxt:String,mtoTxt:String){
                            fromLanguage=mfrom
                            toLanguage=mto
                            fromText=mfromTxt
                            toText=mtoTxt
                            findViewById<TextView>(R.id.tv_form).text=mfromTxt
                            findViewById<TextView>(R.id.tv_to).text=mtoTxt
                        // Every confirmed selection starts a new translation with the chosen
                        // languages.
                        startTranslation()
                      }
                 }
        }



    }

}
