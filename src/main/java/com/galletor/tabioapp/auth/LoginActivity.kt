/*
 * Drives a login and account-linking screen whose layout, labels and buttons change with the
 * LoginType passed in the starting intent. onCreate reads that type, inflates the binding, sets
 * titles and hints, wires the click listeners and then calls updateViews. updateViews reads the
 * current user from Realm and shows or hides each part of the form. LINE sign-in starts in
 * onSubmit, which either posts an unlink request directly or opens the LINE SDK login screen. That
 * screen's result comes back to onActivityResult under request code 11000 and is posted by
 * loginWithLine, whose subscription is held in disposables until onDestroy clears it.
 */
package com.galletor.tabioapp.auth

import app.model.UserAccount
import api.ApiClient
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import logging.DebugLogger
import com.bumptech.glide.d_2
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.auth.LineAuthenticationConfig
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.galletor.tabioapp.MainActivity
import com.galletor.tabioapp.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.realm.Realm
import app.ui.click.ClickDispatcher
import app.ui.BaseActivity
import app.auth.LoginClickListener
import app.auth.LinkSuccessHandler
import app.auth.LoginResultHandler
import app.auth.LoginType
import app.auth.ResponseHandler
import app.auth.UserProvider
import t5.Intrinsics
import databinding.ActivityLoginBinding

/**
 * Implements UserProvider by returning the current ApiClient user; every click listener and
 * response handler created in this class is given this activity.
 */
class LoginActivity : BaseActivity(), UserProvider {
    /**
     * Set once in onCreate from the intent extra; every view rule in updateViews and the LINE
     * link_type choice branch on it.
     */
    lateinit var loginType: LoginType
    /**
     * When true, isAlreadyLoggedIn returns false even if an email is stored, so the linking form
     * shows again; within this class it is only read.
     */
    var skipLinkCheck = false

    lateinit var binding: ActivityLoginBinding

    /**
     * Holds the LINE link request subscription so that onDestroy can dispose it.
     */
    val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // API 34 and later use the typed getSerializableExtra overload; older releases use the
        // deprecated untyped one with a safe cast.
        val serializable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            intent.getSerializableExtra("INTENT_LOGIN_TYPE", LoginType::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getSerializableExtra("INTENT_LOGIN_TYPE") as? LoginType
        }
        // The activity must be started with INTENT_LOGIN_TYPE holding a LoginType; a missing or
        // wrongly typed extra yields null here, and this cast then throws.
        loginType = serializable as LoginType

        // initialize viewBinding
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // progressBar is not declared in this class; it gets the layout's progress view here,
        // after inflation.
        progressBar = binding.progress

        // set toolbar
        val toolbar = binding.toolbar
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            // The when covers all five LoginType values with no else branch, so a new value must
            // be given a title here before this compiles.
            actionBar.title = when (loginType) {
                LoginType.LOGIN -> "ログイン"
                LoginType.LOGIN_FOR_ONLINE_MEMBERS -> "オンラインストア連携"
                LoginType.LOGIN_FOR_SPECIALS -> "株主ご優待・GalletorID/PINコードをお持ちの方へ"
                LoginType.LOGIN_FOR_REINSTALL -> "機種変更・再インストールの方へ"
                LoginType.LOGIN_WITH_LINE -> "LINE連携"
            }

            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.show()
        }

        // Only plain LOGIN hides the in-page title; every other type repeats the toolbar title
        // there.
        binding.loginTitleView.visibility = when (loginType) {
            LoginType.LOGIN -> View.GONE
            else -> View.VISIBLE
        }
        // Copies the toolbar title, so it is null when no support action bar exists.
        binding.loginTitle.text = supportActionBar?.title

        // LOGIN_FOR_SPECIALS asks for an ID and PIN instead of an email and password; the input
        // type set in updateViews also makes that field numeric.
        binding.emailField.hint = when (loginType) {
            LoginType.LOGIN_FOR_SPECIALS -> "Galletor ID"
            else -> "メールアドレス"
        }

        binding.passwordField.hint = when (loginType) {
            LoginType.LOGIN_FOR_SPECIALS -> "PINコード"
            else -> "パスワード"
        }

        // The login button goes through ClickDispatcher, while the other three buttons share
        // LoginClickListener and are told apart by its second argument, 0, 1 or 2.
        binding.loginButton.setOnClickListener(ClickDispatcher(1, this, binding.loginButton))

        binding.passwordResetButton.paintFlags =
            binding.passwordResetButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.passwordResetButton.setOnClickListener(LoginClickListener(this, 0))

        binding.lineButton.setOnClickListener(LoginClickListener(this, 1))
        binding.signUpButton.setOnClickListener(LoginClickListener(this, 2))
        // Runs last because updateViews reads both loginType and binding, which must already be
        // set.
        updateViews()
    }

    /**
     * Recomputes every visibility, color, padding and text from loginType, the stored user and
     * isAlreadyLoggedIn. It opens one Realm for the user lookups and closes it at the end, while
     * each isAlreadyLoggedIn call opens its own Realm.
     */
    fun updateViews() {
        val realm = Realm.getDefaultInstance()
        val user = ApiClient.currentUser(realm)

        // The warning look (pink background, icon, title, warning text color, taller bottom
        // padding) applies only to LOGIN_FOR_REINSTALL before an email is stored.
        if (loginType == LoginType.LOGIN_FOR_REINSTALL && !isAlreadyLoggedIn()) {
            binding.loginDescriptionBg.setBackgroundColor(ContextCompat.getColor(this, R.color.light_pink))
        } else {
            binding.loginDescriptionBg.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
        }

        if (loginType == LoginType.LOGIN_FOR_REINSTALL && !isAlreadyLoggedIn()) {
            // For example, REINSTALL with no email gets 16 on three sides and 20 at the bottom,
            // each passed through Intrinsics.H.
            binding.loginDescriptionBg.setPadding(Intrinsics.H(16), Intrinsics.H(16), Intrinsics.H(16), Intrinsics.H(20))
        } else if (loginType == LoginType.LOGIN_WITH_LINE) {
            binding.loginDescriptionBg.setPadding(Intrinsics.H(16), 0, Intrinsics.H(16), 0)
        } else {
            binding.loginDescriptionBg.setPadding(Intrinsics.H(16), Intrinsics.H(0), Intrinsics.H(16), Intrinsics.H(0))
        }

        binding.loginDescriptionIcon.visibility =
            if (loginType == LoginType.LOGIN_FOR_REINSTALL && !isAlreadyLoggedIn()) View.VISIBLE else View.GONE

        val loginDescTitleVisibility =
            if (loginType == LoginType.LOGIN_FOR_REINSTALL && !isAlreadyLoggedIn()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        binding.loginDescriptionTitle.visibility = loginDescTitleVisibility
        binding.loginDescriptionTitle.setPadding(0, 0, 0, 0)

        if (loginType == LoginType.LOGIN_FOR_REINSTALL && !isAlreadyLoggedIn()) {
            binding.loginDescription.setTextColor(ContextCompat.getColor(this, R.color.warning))
        } else {
            binding.loginDescription.setTextColor(ContextCompat.getColor(this, R.color.primary))
        }

        // When logged in, the stored email is shown in bold through legacy HTML parsing; otherwise
        // the text depends on loginType and, for LINE, on whether the account is already linked.
        binding.loginDescription.text = if (isAlreadyLoggedIn()) {
            HtmlCompat.fromHtml(
                "既に<b>${user?.email}</b>でログインしています。",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        } else {
            when (loginType) {
                LoginType.LOGIN -> ""
                LoginType.LOGIN_WITH_LINE -> if (user?.lineLinked == true) {
                    "LINEの連携を解除すると、アプリのアンインストール時や機種変更時にLINEからアプリの復元（ポイントや会員情報の引継ぎ）ができなくなります。"
                } else {
                    "LINEアカウントをお持ちの方は、LINEからログインすることができます。\n" +
                            "LINEを連携することで、アプリのアンインストール時や機種変更時にLINEからアプリの復元（ポイントや会員情報の引継ぎ）ができます。"
                }
                LoginType.LOGIN_FOR_REINSTALL -> "機種変更／再インストールの前に\n" +
                        "オンラインストアの会員登録を行ってください。\n" +
                        "その後オンラインストア連携を行ってください。\n" +
                        "アプリをオンラインストアと連携していない場合、\n" +
                        "機種変更／再インストール時に\n" +
                        "ポイント・クーポンの引継ぎが行えません。"
                LoginType.LOGIN_FOR_SPECIALS -> "ポイントカードあるいは株主ご優待カードをお持ちの方は\n" +
                        "カードに記載のTabioIDとPINコードを入力してください。"
                LoginType.LOGIN_FOR_ONLINE_MEMBERS -> "店舗でもオンラインストアでも\n" +
                        "ポイントを貯めて1ポイント=1円でご利用できます。\n" +
                        "店舗やオンラインストアで\n" +
                        "お買い上げ頂いた購入履歴をご覧頂けます。\n\n" +
                        "機種変更/再インストールの前には\n" +
                        "オンラインストアの会員連携を行ってください。\n" +
                        "会員情報をオンラインストアと連携していない場合、\n" +
                        "機種変更/再インストール時にポイント・クーポンの\n" +
                        "引継ぎが行えません。"
            }
        }

        // The subtitle appears only on the LINE screen once the account is linked.
        binding.loginSubTitle.visibility =
            if (loginType == LoginType.LOGIN_WITH_LINE && user?.lineLinked == true) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // LOGIN always shows the form, and other types show it only while isAlreadyLoggedIn is
        // false. That call is always false for LOGIN_WITH_LINE, so the LINE screen keeps formView
        // but hides the email and password rows below.
        binding.formView.visibility =
            if (loginType == LoginType.LOGIN || !isAlreadyLoggedIn()) View.VISIBLE else View.GONE
        binding.emailView.visibility =
            if (loginType == LoginType.LOGIN || (!isAlreadyLoggedIn() && loginType != LoginType.LOGIN_WITH_LINE)) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // Email keyboard for the three email-based types, digits for SPECIALS, and no text input
        // for LINE, whose fields are hidden anyway.
        binding.emailField.inputType = when (loginType) {
            LoginType.LOGIN -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            LoginType.LOGIN_FOR_ONLINE_MEMBERS -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            LoginType.LOGIN_FOR_SPECIALS -> InputType.TYPE_CLASS_NUMBER
            LoginType.LOGIN_FOR_REINSTALL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            LoginType.LOGIN_WITH_LINE -> InputType.TYPE_NULL
        }

        // The password row mirrors the email row, so the two are always shown or hidden together.
        binding.passwordView.visibility = binding.emailView.visibility

        binding.formDivider.visibility = if (isAlreadyLoggedIn() || loginType == LoginType.LOGIN_WITH_LINE) {
            View.GONE
        } else {
            View.VISIBLE
        }

        binding.loginButton.visibility =
            if (loginType == LoginType.LOGIN_WITH_LINE) View.GONE else View.VISIBLE
        // Logged-in ONLINE_MEMBERS or REINSTALL users see a relink label; otherwise plain LOGIN
        // shows an email-login label and the other types a link label.
        binding.loginButton.text = if (isAlreadyLoggedIn()) {
            "別のアカウントと連携する"
        } else {
            when (loginType) {
                LoginType.LOGIN -> "メールアドレスでログイン"
                else -> "連携する"
            }
        }

        binding.passwordResetButton.visibility = if (loginType == LoginType.LOGIN_FOR_SPECIALS ||
            loginType == LoginType.LOGIN_WITH_LINE
        ) View.GONE else View.VISIBLE

        // The button tint follows the linked state for every type: primary when linked, the LINE
        // color otherwise.
        val lineLinked = (user?.lineLinked == true)
        binding.lineButton.visibility =
            if (loginType == LoginType.LOGIN || loginType == LoginType.LOGIN_WITH_LINE) View.VISIBLE else View.GONE
        // On LOGIN the label always offers LINE login; on the LINE screen it switches between link
        // and unlink.
        binding.lineButton.text = when (loginType) {
            LoginType.LOGIN -> "LINEでログイン"
            else -> if (lineLinked) "LINE連携を解除する" else "LINEを連携する"
        }
        binding.lineButton.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(this, if (lineLinked) R.color.primary else R.color.line)
        )

        // Sign-up shows only for the three email-based types with no stored email. Example:
        // REINSTALL with skipLinkCheck true and a stored email makes isAlreadyLoggedIn false, but
        // the blank-email check still hides it.
        binding.signUpView.visibility = if (
            (loginType == LoginType.LOGIN ||
                    loginType == LoginType.LOGIN_FOR_ONLINE_MEMBERS ||
                    loginType == LoginType.LOGIN_FOR_REINSTALL) &&
            !isAlreadyLoggedIn() &&
            ApiClient.currentUser(realm)?.email.isNullOrBlank()
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Closed only after the last lookup through this Realm, including the second currentUser
        // call above.
        realm.close()
    }

    /**
     * Clearing first disposes any pending LINE request, so its handlers are not called on a
     * destroyed activity.
     */
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Handles the listeners' actions: "login" restarts into MainActivity as a fresh task, and
     * "line" either unlinks or starts LINE sign-in.
     */
    override fun onSubmit(action: String) {
        when (action) {
            "login" -> {
                val intent = Intent(this, MainActivity::class.java).apply {
                    // CLEAR_TASK together with NEW_TASK removes this activity and the rest of the
                    // back stack, so Back cannot return to this screen.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)

                d_2.D().h = null
                d_2.D().a(this)
            }
            "line" -> {
                // Reads the linked flag in a short-lived Realm, which use closes even if the
                // lookup throws.
                val lineLinked = Realm.getDefaultInstance().use { ApiClient.currentUser(it)?.lineLinked == true }

                if (lineLinked) {
                    // 連携済みの場合は link_type=3 で送信する
                    loginWithLine(3, null)
                } else {
                    // 認証の方法を決めます。
                    val authenticationParams = LineAuthenticationParams.Builder()
                        .scopes(listOf(Scope.PROFILE))
                        .build()

                    // LINE Develpersで取得して表示された自分のチャネルIDを設定します。
                    val authenticationConfig = LineAuthenticationConfig.Builder("YOUR_LINE_CHANNEL_ID")
                        .build()

                    // LINEアプリ起動用のIntentを作成します。
                    val intent =
                        LineLoginApi.getLoginIntent(this, authenticationConfig, authenticationParams)
                    // 11000 must match the request code checked in onActivityResult, or the result
                    // is ignored.
                    startActivityForResult(intent, 11000)
                }
            }
        }
    }

    override fun onCancel(message: String) {
    }

    /**
     * Uses the no-argument currentUser overload, unlike the Realm-taking calls elsewhere in this
     * class.
     */
    override fun getUserAccount(): UserAccount? {
        return ApiClient.currentUser()
    }

    /**
     * True only for ONLINE_MEMBERS and REINSTALL when the stored user has a non-blank email and
     * skipLinkCheck is false. Example: REINSTALL with an email set gives true; the same case with
     * skipLinkCheck true gives false, as do LOGIN, SPECIALS and LINE in every case.
     */
    fun isAlreadyLoggedIn(): Boolean {
        if (loginType == LoginType.LOGIN_FOR_ONLINE_MEMBERS || loginType == LoginType.LOGIN_FOR_REINSTALL) {
            val email = Realm.getDefaultInstance().use { ApiClient.currentUser(it)?.email }
            return !email.isNullOrBlank() && !skipLinkCheck
        }
        return false
    }

    // LINEの実装
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 11000) {
            // The LINE SDK parses the returned intent; only SUCCESS leads to a server request,
            // while cancel and errors are only logged.
            val loginResult = LineLoginApi.getLoginResultFromIntent(data)
            when (loginResult.responseCode) {
                LineApiResponseCode.SUCCESS -> {
                    // ログインに成功

                    val credential = loginResult.lineCredential
                    // Null when no credential or token comes back; loginWithLine then leaves
                    // line_token out of the post.
                    val accessToken = credential?.accessToken?.tokenString // LINEから受け取るアクセストークン

                    DebugLogger.log("*** loginLINE SUCCESS")

                    // link_type: ログインは 1、連携は 2
                    loginWithLine(
                        if (loginType == LoginType.LOGIN) 1 else 2,
                        accessToken
                    )
                }
                LineApiResponseCode.CANCEL -> {
                    // ユーザーによるキャンセル
                    DebugLogger.log("*** loginLINE CANCEL")
                }
                else -> {
                    // ログインに失敗
                    DebugLogger.log("*** loginLINE ERROR")
                }
            }
        }
    }

    /**
     * Shows progress, posts link_type and any token to the LINE link endpoint, and passes the
     * reply through ResponseHandler. The request runs on the io scheduler and results arrive on
     * the main thread. Errors go to LoginResultHandler and successes to LinkSuccessHandler with
     * the same linkType.
     */
    fun loginWithLine(linkType: Int, lineToken: String?) {
        showProgress()

        // link_type is always sent; for unlinking (3) the token is null, so only link_type goes
        // out.
        val postData = hashMapOf<String, Any>("link_type" to linkType)
        if (lineToken != null) {
            postData["line_token"] = lineToken
        }

        val loginSingle = ApiClient.request("/apps/line_link_v2.php", "post", postData)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map(ResponseHandler(this, 1))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // The subscription is added to disposables, which onDestroy clears, so it ends with this
        // activity.
        loginSingle.subscribeBy(
            onError = LoginResultHandler(this, 1),
            onSuccess = LinkSuccessHandler(this, linkType)
        ).addTo(disposables)
    }

    companion object {
        const val defaultCode = 0
    }
}
