/*
 * Lists installed apps in a searchable list and, when one is tapped, finds that app's preference
 * files and opens the chosen one in PreferenceViewActivity. onCreate builds the RecyclerView, then
 * loads the apps on an IO coroutine into mainList, the full set, and appList, the shown set. The
 * search bar rebuilds appList from mainList on each text change, and getListItems hands appList to
 * the adapter. A tap starts PrefFilesFinder, which lists the app's preference folder in the
 * background and offers the files in a bottom sheet. Storage permission is asked for at start, and
 * its outcome is kept in GlobalVariables.
 */
package com.beldeza.prefedit.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beldeza.prefedit.R
import com.beldeza.prefedit.activities.base.BaseActivity
import com.beldeza.prefedit.adapter.Adaptable
import com.beldeza.prefedit.adapter.GenericAdapter
import com.beldeza.prefedit.ads.NativeAdsWrapper
import com.beldeza.prefedit.core.InstalledAppsManager
import com.beldeza.prefedit.core.models.AppInfo
import com.beldeza.prefedit.data.GlobalVariables
import com.beldeza.prefedit.design.FullyExpandableBottomSheetDialog
import com.beldeza.prefedit.design.ThemeManager
import com.beldeza.prefedit.design.dialogs.BottomSheetAsyncTaskDialog
import com.beldeza.prefedit.design.dialogs.BottomSheetSingleChoiceDialog
import com.beldeza.prefedit.design.interfaces.Searchable
import com.beldeza.prefedit.helpers.PathUtils
import com.beldeza.prefedit.root.RootUtils
import com.google.android.gms.ads.MobileAds

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {

    /**
     * Stays null until initUI builds it, which is why every refresh calls it through the ?.
     * operator.
     */
    private var adapter: GenericAdapter<AppInfo, ItemViewHolder>? = null

    /**
     * Rows currently shown; the search replaces or refills it, and the adapter and the click
     * handler read it.
     */
    var appList: MutableList<AppInfo> = arrayListOf()
    /**
     * Full loaded list, kept as a separate copy so that filtering appList never removes apps from
     * it.
     */
    var mainList: List<AppInfo> = arrayListOf()

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the storage
     * request.
     */
    private val permReqCode = 69

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setSubtitle(getString(R.string.apps))
        setIcon(R.drawable.ic_format_list_bulleted)
        setOptionsIcon(R.drawable.ic_info_outline)

        // Init ads
        MobileAds.initialize(this) {}

        // initUI runs before init so the adapter exists when the background load finishes and
        // notifies it.
        initPermissions()
        initUI()
        init()

        registerSearchBar(object : Searchable {
            override fun onTextChanged(text: String) {
                // Empty text restores the whole list; toMutableList makes a fresh copy, so a later
                // clear() of appList leaves mainList intact.
                if (text.isEmpty()) {
                    appList = mainList.toMutableList()
                    adapter?.notifyDataSetChanged()
                    return
                }

                // A non-empty query clears appList and re-adds each app from mainList whose name
                // or package name contains the query; for example "cal" keeps an app named
                // "Calendar".
                GlobalScope.launch(Dispatchers.Main) {
                    appList.clear()
                    val query = text.toLowerCase()

                    for (app in mainList) {
                        // The app name, package name and query text are all lowercased, so the
                        // match ignores case.
                        if (app.name.toLowerCase().contains(query) || app.packageName.toLowerCase().contains(query))
                            appList.add(app)
                    }

                    safeUIUpdateFromBackground { adapter?.notifyDataSetChanged() }
                }
            }
        })

        registerOnOptionClickListener {
            showInfo()
        }

        // Load native ad
        NativeAdsWrapper.newInstance().inActivity(this).loadAd()
    }

    private fun initPermissions() {
        // Asks only when the permission is not yet granted; if it is already granted, the flag is
        // set at once, otherwise onRequestPermissionsResult sets it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), permReqCode)
        } else
            GlobalVariables.storagePermissionAvailable = true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == permReqCode) {
            // An empty grantResults array counts as denied, as does any first result other than
            // granted.
            GlobalVariables.storagePermissionAvailable = (!grantResults.isEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        }
    }

    private fun init() {
        // The placeholder shows a loading message until the IO coroutine finishes and hides it.
        placeholder.visibility = View.VISIBLE
        placeholder.getTitleTextView().setText(R.string.app_list_load)

        GlobalScope.launch(Dispatchers.IO) {
            // Runs off the main thread; the view changes afterwards are posted through
            // safeUIUpdateFromBackground.
            appList = InstalledAppsManager.getInstalledAppsInfo(packageManager).toMutableList()
            mainList = appList.toList()
            safeUIUpdateFromBackground {
                placeholder.visibility = View.GONE
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun initUI() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = object: Adaptable<AppInfo, ItemViewHolder> {
            override fun getLayoutResource(): Int {
                return R.layout.layout_app_list_item
            }

            override fun getViewHolder(view: View, items: MutableList<AppInfo>): ItemViewHolder {
                // onClick indexes the activity's appList property, not the items list given here.
                return ItemViewHolder(view, appList)
            }

            override fun bind(viewHolder: ItemViewHolder, item: AppInfo) {
                viewHolder.title.text = item.name
                viewHolder.subtitle.text = item.packageName
                // The !! means every AppInfo shown needs a non-null icon; a null one throws here.
                viewHolder.icon.setImageDrawable(item.icon!!)
            }

            override fun getListItems(): MutableList<AppInfo> {
                // Returns whichever list appList holds at the time of the call, so a list
                // reassigned by the search is seen on the next call.
                return appList
            }

        }.buildAdapter(false)

        recyclerView.adapter = adapter
    }

    inner class ItemViewHolder(view: View, private val items: MutableList<AppInfo>): RecyclerView.ViewHolder(view), View.OnClickListener {
        internal val title: TextView = view.findViewById(R.id.title)
        internal val subtitle: TextView = view.findViewById(R.id.subtitle)
        internal val icon: ImageView = view.findViewById(R.id.icon)

        init {
            // The whole row view is clickable, not only its title or icon.
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The position reported by the adapter indexes the list it shows now, so the clicked
            // row maps to its app.
            PrefFilesFinder(appList[adapterPosition].packageName, appList[adapterPosition].name).execute()
        }
    }

    private fun showInfo() {
        // Picks the dark or light bottom-sheet style to match the current theme.
        val dialog = FullyExpandableBottomSheetDialog(this, if (ThemeManager.isDarkTheme(this)) R.style.BottomSheetDialogDark else R.style.BottomSheetDialogLight)
        val view = View.inflate(this, R.layout.bottom_sheet_about, null)
        view.findViewById<TextView>(R.id.aboutVersion).text = "v0.0.3"
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Runs as a BottomSheetAsyncTaskDialog: onPreExecute sets the wait captions, doInBackground
     * lists the files, and onPostExecute shows them.
     */
    private inner class PrefFilesFinder(val selectedPackageName: String, val name: String): BottomSheetAsyncTaskDialog<Any?, Unit, MutableList<String>?>(this@MainActivity) {
        override fun onPostExecute(result: MutableList<String>?) {
            super.onPostExecute(result)
            // A null or empty listing only shows a toast, and no chooser opens.
            if (result.isNullOrEmpty())
                Toast.makeText(context, R.string.no_preference_files, Toast.LENGTH_LONG).show()
            else {
                val dialog = BottomSheetSingleChoiceDialog(context)
                dialog.setTitle(R.string.select_preference_file)
                dialog.setDescription(R.string.select_preference_file_desc)
                dialog.setSingleChoiceItems(result, BottomSheetSingleChoiceDialog.TYPE_ICON, null, 0, object: BottomSheetSingleChoiceDialog.OnSingleChoiceItemClickListener {
                    override fun onClick(v: View, pos: Int) {
                        val intent = Intent(this@MainActivity, PreferenceViewActivity::class.java)
                        intent.putExtra("package_name", selectedPackageName)
                        intent.putExtra("app_name", name)
                        // The tapped position indexes result, the same list shown in the chooser,
                        // so pos picks the named file; the package and app name are passed along
                        // with it.
                        intent.putExtra("file_name", result[pos])
                        startActivity(intent)
                    }
                })
                dialog.show()
            }
        }

        override fun doInBackground(vararg params: Any?): MutableList<String> {
            // Lists, through RootUtils, the folder that PathUtils gives for the package, and
            // copies the names into a mutable list for onPostExecute.
            return RootUtils.listFolder(PathUtils.preferenceFolderPathOf(selectedPackageName)).toMutableList()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            setTitle(getString(R.string.please_wait))
            setMainCaption(getString(R.string.listing_files))
        }
    }
}
