/*
 * Implements many single-method callback interfaces in one class, and the constructor value kind
 * chooses which branch each callback runs. Version extraction, transport transformation, task
 * continuation, SDK readiness, push readiness and tab labelling all switch on that same value. The
 * SDK-ready callback hands a new AppCallbacks with kind 0 or 1 to mp, so one instance's branch
 * decides which push-ready branch the second instance later runs.
 */
package app.galletor.integration

import android.content.Context
import android.text.Editable
import app.model.FeedSection
import app.model.SortOrder
import com.google.android.datatransport.Transformer
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.FirebaseAppLifecycleListener
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.FirebaseOptions
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender
import com.google.firebase.messaging.FcmBroadcastProcessor
import com.google.firebase.messaging.reporting.MessagingClientEventExtension
import com.google.firebase.platforminfo.LibraryVersionComponent
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkReadyListener
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener
import com.galletor.tabioapp.AppController
import com.galletor.tabioapp.MainActivity
import com.galletor.tabioapp.home.HomeFragment
import components.ComponentNameProvider
import logging.LoggerHolder
import logging.DebugLogger

/**
 * kind is shared by every interface, and each when falls to its else branch for unmatched values,
 * so a kind chosen for one interface, such as 18, selects the default branch of all the others.
 */
class AppCallbacks(val kind: Int) :
    ComponentNameProvider,
    TextInputLayout.LengthCounter,
    LibraryVersionComponent.VersionExtractor<Any>,
    Transformer<Any, Any>,
    Continuation<Any, Any>,
    FirebaseAppLifecycleListener,
    SFMCSdkReadyListener,
    PushModuleReadyListener,
    TabLayoutMediator.TabConfigurationStrategy {

    // LengthCounter
    override fun countLength(text: Editable?): Int = text?.length ?: 0

    // VersionExtractor
    override fun extract(p: Any?): String =
        when (kind) {
            // Kinds 8, 9 and 10 pick b, c and d, and every other kind uses a; the argument must be
            // a Context or the cast throws.
            8 -> FirebaseCommonRegistrar.b(p as Context)
            9 -> FirebaseCommonRegistrar.c(p as Context)
            10 -> FirebaseCommonRegistrar.d(p as Context)
            else -> FirebaseCommonRegistrar.a(p as Context)
        }

    // Transformer
    override fun apply(p0: Any?): Any =
        when (kind) {
            // Only kind 12 expects a CrashlyticsReport; any other kind casts the input to
            // MessagingClientEventExtension and returns its serialized bytes.
            12 -> DataTransportCrashlyticsReportSender.a(p0 as CrashlyticsReport)
            else -> (p0 as MessagingClientEventExtension).toByteArray()
        }

    // Continuation
    override fun then(p: Task<Any>): Any =
        when (kind) {
            // Kind 13 continues the task through d, and every other kind goes through c.
            13 -> FcmBroadcastProcessor.d(p)
            else -> FcmBroadcastProcessor.c(p)
        }

    // FirebaseAppLifecycleListener
    override fun onDeleted(name: String?, opt: FirebaseOptions?) {
    }

    // SFMCSdkReadyListener
    override fun ready(it: SFMCSdk) {
        when (kind) {
            // Kind 18 passes kind 0, whose push-ready branch reads the token, while the default
            // branch below passes kind 1, whose push-ready branch enables push.
            18 -> {
                it.mp(AppCallbacks(0))
            }
            17 -> { // clears the profile id
                AppController.instance
                it.identity.setProfileId("")
            }
            else -> {
                MainActivity.DEFAULT_VALUE
                it.mp(AppCallbacks(1))
            }
        }
    }

    // PushModuleReadyListener
    override fun ready(it: PushModuleInterface) {
        when (kind) {
            0 -> {
                val pushManager = it.pushMessageManager
                // The block runs only when getPushToken returns a non-null token.
                pushManager.getPushToken()?.let { token ->
                    LoggerHolder.logger
                    "SF: pushToken:".plus(token)
                    val infos = arrayOf<Any>()
                    DebugLogger.log(infos)
                }
            }
            else -> {
                // Every kind except 0 lands here, including the kind 1 instance created in the
                // SDK-ready default branch.
                MainActivity.DEFAULT_VALUE
                it.pushMessageManager.enablePush()
            }
        }
    }

    // TabConfigurationStrategy
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        HomeFragment.defaultTabIndex
        FeedSection.TOPICS
        SortOrder.NEWEST
        val labels = arrayOf("ニュース", "特集", "新着", "ランキング", "ショップ")
        // position indexes the five labels directly, so position 2 yields the third label and any
        // position from 5 upward throws.
        tab.setText(labels[position])
    }

    // ComponentNameProvider
    override fun getComponentName(): String? = null
}
