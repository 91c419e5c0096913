/*
 * Implements several callback interfaces with minimal behaviour, such as a bitmap pool that
 * allocates a new bitmap on every request and recycles every returned one instead of keeping it,
 * and a datastore corruption handler that rethrows. Cipher-suite lookup goes through the shared
 * CipherSuite.INSTANCES map: forJavaName fills it on a miss and init overwrites it. Several
 * companion helpers call one another: sourceDirectories lists the APK paths that
 * findAPKWithLibrary and getSupportedABIs open as zip files, and dateCharacterOffset splits the
 * text that parseExpires reads into date tokens. Other helpers parse Cache-Control headers, query
 * Realm for the current UserAccount, build an alert dialog fragment, wrap a request in a retrying
 * Single and run datastore migrations with their clean-ups.
 */
package a7

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import api.Event
import api.ResultType
import api.RetryFunction
import com.galletor.tabioapp.R
import app.ui2.AlertDialogFragment
import com.bumptech.glide.load.Option
import io.reactivex.rxjava3.core.Single
import io.realm.RealmQuery
import io.realm.exceptions.RealmException
import io.realm.internal.TableQuery
import io.realm.internal.core.NativeRealmAny
import io.realm.internal.objectstore.OsKeyPathMapping
import io.realm.RealmModel
import app.model.UserAccount
import request.RequestOnSubscribe
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.regex.Pattern
import java.util.zip.ZipFile
import kotlin.jvm.internal.Ref

open class d0_2 : e0_2, MenuPresenter.Callback, Option.CacheKeyUpdater<Any>, g2.BitmapPool, s0.CorruptionHandler, io.realm.internal.ObserverPairCallback {

    /**
     * Each call allocates a new bitmap of the requested size and config; nothing is taken from a
     * pool.
     */
    override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        return Bitmap.createBitmap(width, height, config)
    }

    /**
     * The bitmap is recycled at once rather than stored, so the caller must not draw or read it
     * after handing it back.
     */
    override fun put(bitmap: Bitmap) {
        bitmap.recycle()
    }

    /**
     * Adds no bytes to the digest, so this option leaves cache keys unchanged whatever its value.
     */
    override fun update(bytes: ByteArray, value: Any, digest: MessageDigest) {}

    /**
     * Same as get: a new bitmap is allocated, so no earlier pixel data can be handed out despite
     * the name.
     */
    override fun getDirty(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        return Bitmap.createBitmap(width, height, config)
    }

    /**
     * Returning false reports that opening the submenu was not handled here.
     */
    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        return false
    }

    /**
     * Rethrowing makes a corrupted file surface as an error to the reader instead of being
     * replaced with other data.
     */
    override fun handleCorruption(exception: androidx.datastore.core.CorruptionException): Any {
        throw exception
    }

    /**
     * Nothing is pooled, so there is nothing to trim here or to clear in clearMemory.
     */
    override fun trimMemory(level: Int) {}

    override fun onCalled(pair: io.realm.internal.ObserverPair, value: Any?) {
        val listenerPair: io.realm.internal.ObserverPair = pair as io.realm.internal.ObjectObserverPair
        value as RealmModel
        java.util.Objects.requireNonNull(listenerPair.listener)
        throw NullPointerException()
    }

    override fun clearMemory() {}

    // Resolves a cipher suite by its Java name, also trying the TLS_/SSL_ alias before creating a new one.
    @Synchronized
    open fun forJavaName(javaName: String): t6.CipherSuite {
        // The map is shared with init in the companion, which can replace entries this method has
        // cached.
        val cache = t6.CipherSuite.INSTANCES
        var suite = cache[javaName]
        if (suite == null) {
            val alternateName: String
            // Only the four-character prefix is swapped: a miss on "TLS_X" retries "SSL_X" and the
            // reverse, while a name with neither prefix is simply looked up twice.
            if (javaName.startsWith("TLS_")) {
                alternateName = "SSL_" + javaName.substring(4)
            } else if (javaName.startsWith("SSL_")) {
                alternateName = "TLS_" + javaName.substring(4)
            } else {
                alternateName = javaName
            }
            suite = cache[alternateName]
            if (suite == null) {
                // The new suite carries the requested name, not the alias.
                suite = t6.CipherSuite(javaName)
            }
            // The result, found or new, is stored under the requested name, so the next call for
            // the same name hits on the first lookup.
            cache.put(javaName, suite)
        }
        return suite
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {}

    companion object {

        @JvmStatic
        fun init(owner: d0_2, javaName: String): t6.CipherSuite {
            // Always creates a new suite and overwrites any cached entry for this name, unlike forJavaName,
            // which reuses one.
            val suite = t6.CipherSuite(javaName)
            // Later forJavaName calls for this name return this new suite.
            t6.CipherSuite.INSTANCES.put(javaName, suite)
            return suite
        }

        // Runs the migrations through the initializer, then every collected clean-up step;
        // clean-up failures are gathered into the first one and rethrown at the end.
        @JvmStatic
        suspend fun runMigrations(owner: d0_2, migrations: List<*>, initializer: s0.InitializerApi): Any {
            // The list is handed to the migration transform, and the loop below runs whatever it
            // holds once updateData returns; if updateData throws, the loop is never reached.
            val cleanUps = ArrayList<suspend () -> Unit>()
            initializer.updateData(s0.MigrationTransform(migrations, cleanUps, null))
            var failure: Throwable? = null
            // Clean-ups run in list order, and every one runs even after an earlier one has
            // failed.
            for (cleanUp in cleanUps) {
                try {
                    cleanUp()
                } catch (e: Throwable) {
                    // Example: if the second and fourth steps throw A and B, A is rethrown at the
                    // end with B attached as suppressed.
                    val previous = failure
                    if (previous == null) {
                        failure = e
                    } else {
                        previous.addSuppressed(e)
                    }
                }
            }
            val thrown = failure
            if (thrown != null) {
                throw thrown
            }
            return Unit
        }

        @JvmStatic
        fun closeSilently(closeable: Closeable?) {
            // A null argument is ignored and an IOException from close is swallowed; any other
            // exception still propagates.
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                }
            }
        }

        // Returns the first index in [pos, limit) whose date-character status differs from invert.
        @JvmStatic
        fun dateCharacterOffset(input: String, pos: Int, limit: Int, invert: Boolean): Int {
            var index = pos
            while (index < limit) {
                val c = input[index]
                // Date characters are digits, ASCII letters, ':', control characters other than
                // tab, and anything from DEL (0x7f) up; spaces, tabs and other punctuation act as
                // separators.
                val dateCharacter = c < ' ' && c != '\t' || c >= '\u007f' || c in '0'..'9' ||
                    c in 'a'..'z' || c in 'A'..'Z' || c == ':'
                // With invert false this finds the start of the next token, with invert true the
                // end of the current one. Example: in "Sun, 06 Nov", invert false from 0 returns
                // 0, and invert true from 1 returns 3, the comma.
                if (dateCharacter == !invert) {
                    return index
                }
                index++
            }
            // Reaching limit without a change means the current run extends to the end of the
            // range.
            return limit
        }

        // Searches the installed APKs for the library under each of the given ABIs.
        @JvmStatic
        fun findAPKWithLibrary(context: Context, abis: Array<String>, libraryName: String, logger: y2.ReLinkerLog): i7.ZipFileInZipEntry? {
            // APK paths are tried in order, base first, and the first match ends the whole search.
            for (apkPath in sourceDirectories(context)) {
                var zipFile: ZipFile? = null
                var openTries = 0
                // Opening is attempted up to five times; if every attempt throws, zipFile stays
                // null and this APK is skipped.
                while (openTries++ < 5) {
                    try {
                        zipFile = ZipFile(File(apkPath), ZipFile.OPEN_READ)
                    } catch (e: IOException) {
                        continue
                    }
                    break
                }
                if (zipFile != null) {
                    var searchTries = 0
                    // The ABI scan is repeated up to five times over the same open zip before it
                    // is closed.
                    while (searchTries++ < 5) {
                        // ABIs are checked in the order given, so an earlier ABI wins when the APK
                        // holds several; with separator '/', ABI "arm64-v8a" and library
                        // "libfoo.so" give the entry "lib/arm64-v8a/libfoo.so".
                        for (abi in abis) {
                            val separatorChar = File.separatorChar
                            val entryPath = "lib" + separatorChar + abi + separatorChar + libraryName
                            y2.ReLinkerLog.log("Looking for %s in APK %s...", entryPath, apkPath)
                            val entry = zipFile.getEntry(entryPath)
                            if (entry != null) {
                                // The zip is returned still open, so closing it passes to whoever
                                // uses the result.
                                return i7.ZipFileInZipEntry(24, zipFile, entry)
                            }
                        }
                    }
                    try {
                        // Only a zip without a match is closed here, and close errors are ignored.
                        zipFile.close()
                    } catch (e: IOException) {
                    }
                }
            }
            // Null means no APK could be opened or none held the library under any of the given
            // ABIs.
            return null
        }

        @JvmStatic
        fun resultType(value: Int): ResultType? {
            // Looks the integer up in ResultType.byValue; the nullable return type lets an unknown
            // value yield null.
            return ResultType.byValue.get(value)
        }

        @JvmStatic
        fun rankColor(rank: String): Int {
            // Each of the five listed rank names maps to its own colour resource; any other string
            // falls back to R.color.regular.
            return when (rank) {
                "\u30ec\u30ae\u30e5\u30e9\u30fc" -> R.color.regular
                "\u30b4\u30fc\u30eb\u30c9" -> R.color.gold
                "\u30b7\u30eb\u30d0\u30fc" -> R.color.silver
                "\u30d6\u30ed\u30f3\u30ba" -> R.color.bronze
                "\u30d7\u30e9\u30c1\u30ca" -> R.color.platinum
                else -> R.color.regular
            }
        }

        // Collects the ABI folder names that contain the library in any installed APK.
        @JvmStatic
        fun getSupportedABIs(context: Context, libraryName: String): Array<String> {
            val separatorChar = File.separatorChar
            // The group captures a single path segment because the separator is excluded inside
            // the character class: for entry "lib/x86_64/libfoo.so" and libraryName "libfoo.so",
            // group 1 is "x86_64".
            val pattern = Pattern.compile(
                "lib" + separatorChar + "([^\\" + separatorChar + "]*)" + separatorChar + libraryName,
            )
            // A set, so an ABI present in several APKs appears once; the order of the returned
            // array is not defined.
            val abis = HashSet<String>()
            for (apkPath in sourceDirectories(context)) {
                val zipFile: ZipFile
                try {
                    zipFile = ZipFile(File(apkPath), ZipFile.OPEN_READ)
                } catch (e: IOException) {
                    // An APK that cannot be opened is skipped after one attempt, unlike in
                    // findAPKWithLibrary.
                    continue
                }
                val entries = zipFile.entries()
                while (entries.hasMoreElements()) {
                    val matcher = pattern.matcher(entries.nextElement().name)
                    // matches() needs the whole entry name to fit, so deeper paths and other
                    // libraries are not counted.
                    if (matcher.matches()) {
                        abis.add(matcher.group(1))
                    }
                }
                zipFile.close()
            }
            return abis.toTypedArray()
        }

        // Finds the first UserAccount matching the primary-key predicate.
        @JvmStatic
        fun currentUser(realm: io.realm.w_2): UserAccount? {
            realm.c()
            val query = RealmQuery<UserAccount>(realm)
            realm.c()
            // Exactly one argument is bound to the $0 placeholder in the predicate, which is why
            // the loop below runs once.
            val arguments = arrayOf(io.realm.RealmAny(io.realm.g_2()))
            realm.c()
            val keyPathMapping: OsKeyPathMapping = realm.m.e
            val tableQuery: TableQuery = query.b
            // Spaces in the field name are backslash-escaped before it is placed in the predicate.
            val predicate = "primaryKeyName".replace(" ", "\\ ") + " = \$0"
            val nativePointers = LongArray(1)
            var index = 0
            while (index < 1) {
                try {
                    val operator = arguments[index].a
                    // The native form of the argument is built on first use under a lock on its
                    // holder and reused afterwards.
                    val nativeValue: NativeRealmAny = synchronized(operator) {
                        if (operator.a == null) {
                            operator.a = operator.a()
                        }
                        operator.a
                    }
                    nativePointers[index] = nativeValue.nativePtr
                    index++
                } catch (e: IllegalStateException) {
                    throw IllegalArgumentException("Unmanaged Realm objects are not valid query arguments", e)
                }
            }
            tableQuery.b(keyPathMapping, predicate, nativePointers)
            tableQuery.f = false
            realm.c()
            val looper = (realm.h.capabilities as io.realm.internal.android.AndroidCapabilities).looper
            // The query is refused on the main looper unless the configuration allows it, as the
            // message states; other threads and threads without a looper go ahead.
            if (looper != null && looper == Looper.getMainLooper() && !realm.f.q) {
                throw RealmException("Queries on the UI thread have been disabled. They can be enabled by setting 'RealmConfiguration.Builder.allowQueriesOnUiThread(true)'.")
            }
            var result: RealmModel? = null
            if (!query.c) {
                val rowIndex = tableQuery.a()
                // A negative row index means no match, so the result stays null.
                if (rowIndex >= 0L) {
                    result = realm.e(UserAccount::class.java, null, rowIndex)
                }
            }
            return result as UserAccount?
        }

        @JvmStatic
        fun mapLibraryName(libraryName: String): String {
            // A name already in "lib…so" form is returned as is; otherwise the platform mapping
            // applies, so "foo" becomes "libfoo.so" on Android.
            if (libraryName.startsWith("lib") && libraryName.endsWith(".so")) {
                return libraryName
            }
            return System.mapLibraryName(libraryName)
        }

        @JvmStatic
        fun createDialog(title: String?, message: String?, submitTitle: String?, cancelTitle: String?, tag: String): AlertDialogFragment {
            val fragment = AlertDialogFragment()
            // The values go into the fragment's arguments Bundle under fixed keys; null titles or
            // messages are stored as null entries.
            val bundle = Bundle()
            bundle.putString("tag", tag)
            bundle.putString("alertTitle", title)
            bundle.putString("alertMessage", message)
            bundle.putString("submitTitle", submitTitle)
            bundle.putString("cancelTitle", cancelTitle)
            fragment.arguments = bundle
            return fragment
        }

        // Parses the Cache-Control and Pragma headers into cache directives.
        @JvmStatic
        fun parseCacheControl(headers: t6.Headers): t6.CacheControl {
            val size = headers.size()
            var canUseHeaderValue = true
            var headerValue: String? = null
            var noCache = false
            var noStore = false
            // -1 marks a seconds directive that never appeared.
            var maxAgeSeconds = -1
            var sMaxAgeSeconds = -1
            var isPrivate = false
            var isPublic = false
            var mustRevalidate = false
            var maxStaleSeconds = -1
            var minFreshSeconds = -1
            var onlyIfCached = false
            var noTransform = false
            var immutable = false
            for (headerIndex in 0 until size) {
                val name = headers.name(headerIndex)
                val value = headers.value(headerIndex)
                if (name.equals("Cache-Control", ignoreCase = true)) {
                    if (headerValue == null) {
                        headerValue = value
                    } else {
                        canUseHeaderValue = false
                    }
                } else {
                    if (!name.equals("Pragma", ignoreCase = true)) {
                        continue
                    }
                    canUseHeaderValue = false
                }
                // Example: "max-age=60, no-cache" yields directive "max-age" with parameter "60",
                // then an empty token ending at the comma, then "no-cache" with no parameter.
                var pos = 0
                while (pos < value.length) {
                    var tokenEnd = pos
                    while (tokenEnd < value.length && !"=,;".contains(value[tokenEnd])) {
                        tokenEnd++
                    }
                    // Directive names are compared case-insensitively below; unknown ones,
                    // including empty tokens, are ignored, and a repeated directive overwrites the
                    // earlier value.
                    val directive = value.substring(pos, tokenEnd).trim()
                    val parameter: String?
                    if (tokenEnd != value.length && value[tokenEnd] != ',' && value[tokenEnd] != ';') {
                        tokenEnd++
                        while (tokenEnd < value.length && (value[tokenEnd] == ' ' || value[tokenEnd] == '\t')) {
                            tokenEnd++
                        }
                        // A quoted parameter runs to the next quote, or to the end when none
                        // closes it, so separators inside the quotes do not split it.
                        if (tokenEnd < value.length && value[tokenEnd] == '"') {
                            tokenEnd++
                            val quoteEnd = value.indexOf('"', tokenEnd).let { if (it == -1) value.length else it }
                            parameter = value.substring(tokenEnd, quoteEnd)
                            // Skips the closing quote; with no closing quote pos lands past the
                            // end and the loop stops.
                            pos = quoteEnd + 1
                        } else {
                            pos = tokenEnd
                            while (pos < value.length && !",;".contains(value[pos])) {
                                pos++
                            }
                            // An unquoted parameter runs to the next ',' or ';' and is trimmed.
                            parameter = value.substring(tokenEnd, pos).trim()
                        }
                    } else {
                        tokenEnd++
                        pos = tokenEnd
                        parameter = null
                    }
                    when {
                        "no-cache".equals(directive, ignoreCase = true) -> noCache = true
                        "no-store".equals(directive, ignoreCase = true) -> noStore = true
                        "max-age".equals(directive, ignoreCase = true) -> maxAgeSeconds = u6.Util.toNonNegativeInt(-1, parameter)
                        "s-maxage".equals(directive, ignoreCase = true) -> sMaxAgeSeconds = u6.Util.toNonNegativeInt(-1, parameter)
                        "private".equals(directive, ignoreCase = true) -> isPrivate = true
                        "public".equals(directive, ignoreCase = true) -> isPublic = true
                        "must-revalidate".equals(directive, ignoreCase = true) -> mustRevalidate = true
                        "max-stale".equals(directive, ignoreCase = true) -> maxStaleSeconds = u6.Util.toNonNegativeInt(Int.MAX_VALUE, parameter)
                        "min-fresh".equals(directive, ignoreCase = true) -> minFreshSeconds = u6.Util.toNonNegativeInt(-1, parameter)
                        "only-if-cached".equals(directive, ignoreCase = true) -> onlyIfCached = true
                        "no-transform".equals(directive, ignoreCase = true) -> noTransform = true
                        "immutable".equals(directive, ignoreCase = true) -> immutable = true
                    }
                }
            }
            val resultHeaderValue = if (!canUseHeaderValue) null else headerValue
            return t6.CacheControl(
                noCache,
                noStore,
                maxAgeSeconds,
                sMaxAgeSeconds,
                isPrivate,
                isPublic,
                mustRevalidate,
                maxStaleSeconds,
                minFreshSeconds,
                onlyIfCached,
                noTransform,
                immutable,
                resultHeaderValue,
            )
        }

        // Parses a cookie expiry date in [0, limit) of the input into epoch milliseconds (UTC).
        @JvmStatic
        fun parseExpires(limit: Int, input: String): Long {
            // Skips leading separators so that pos starts on the first token.
            var pos = dateCharacterOffset(input, 0, limit, false)
            val matcher = t6.Cookie.TIME_PATTERN.matcher(input)
            var year = -1
            var hour = -1
            var dayOfMonth = -1
            var month = -1
            var minute = -1
            var second = -1
            while (pos < limit) {
                // end is the first separator after pos, so each token spans [pos, end).
                val end = dateCharacterOffset(input, pos + 1, limit, true)
                matcher.region(pos, end)
                // A field is filled by the first token its pattern accepts; later tokens are tried
                // only against fields still unset, in the order time, day, month, year.
                if (hour == -1 && matcher.usePattern(t6.Cookie.TIME_PATTERN).matches()) {
                    hour = matcher.group(1).toInt()
                    minute = matcher.group(2).toInt()
                    second = matcher.group(3).toInt()
                } else if (dayOfMonth == -1 && matcher.usePattern(t6.Cookie.DAY_OF_MONTH_PATTERN).matches()) {
                    dayOfMonth = matcher.group(1).toInt()
                } else if (month == -1 && matcher.usePattern(t6.Cookie.MONTH_PATTERN).matches()) {
                    val monthString = matcher.group(1).lowercase(Locale.US)
                    // The month comes from where the lowercased name sits in the MONTH_PATTERN
                    // source text, divided by four.
                    month = t6.Cookie.MONTH_PATTERN.pattern().indexOf(monthString) / 4
                } else if (year == -1 && matcher.usePattern(t6.Cookie.YEAR_PATTERN).matches()) {
                    year = matcher.group(1).toInt()
                }
                pos = dateCharacterOffset(input, end + 1, limit, false)
            }
            // Two-digit years are widened: 70–99 become 1970–1999 and 0–69 become 2000–2069, so
            // "94" gives 1994 and "12" gives 2012; both checks cannot fire because the first
            // leaves a value above 1969.
            if (year in 70..99) {
                year += 1900
            }
            if (year in 0..69) {
                year += 2000
            }
            // Any missing or out-of-range field fails with IllegalArgumentException, including a
            // three-digit year, which stays below 1601.
            require(year >= 1601)
            require(month != -1)
            require(dayOfMonth in 1..31)
            require(hour in 0..23)
            require(minute in 0..59)
            require(second in 0..59)
            val calendar = GregorianCalendar(u6.Util.UTC)
            // With leniency off, an impossible date such as the 31st of a 30-day month throws when
            // timeInMillis is computed instead of rolling over.
            calendar.isLenient = false
            calendar.set(Calendar.YEAR, year)
            // One is subtracted because Calendar months count from 0.
            calendar.set(Calendar.MONTH, month - 1)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            calendar.set(Calendar.SECOND, second)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.timeInMillis
        }

        @JvmStatic
        fun request(path: String, action: String, params: HashMap<String, Any>?): Single<Event> {
            // A new counter starting at 0 is made on each call and shared with RetryFunction, so
            // every returned Single counts its own retries.
            val retryCount = Ref.IntRef()
            // retryWhen resubscribes, and so runs the request again, whenever the flowable built
            // by RetryFunction emits.
            return Single.create(RequestOnSubscribe(4, params, path, action))
                .retryWhen(RetryFunction(retryCount, 1))
        }

        // The base APK followed by any split APKs.
        @JvmStatic
        fun sourceDirectories(context: Context): Array<String> {
            val applicationInfo = context.applicationInfo
            val splitSourceDirs = applicationInfo.splitSourceDirs
            // Split paths follow the base path in the order the platform lists them; a null or
            // empty split list leaves only the base path.
            if (splitSourceDirs != null && splitSourceDirs.isNotEmpty()) {
                val dirs = arrayOfNulls<String>(splitSourceDirs.size + 1)
                dirs[0] = applicationInfo.sourceDir
                System.arraycopy(splitSourceDirs, 0, dirs, 1, splitSourceDirs.size)
                // The cast holds because the two writes above fill every slot.
                @Suppress("UNCHECKED_CAST")
                return dirs as Array<String>
            }
            return arrayOf(applicationInfo.sourceDir)
        }
    }
}
