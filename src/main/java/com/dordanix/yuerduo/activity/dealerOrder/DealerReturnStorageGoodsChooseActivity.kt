/*
 * Lets the user pick goods to return for the staff member passed in the "customer" extra, and
 * sends the checked goods back to the calling screen. onCreate reads the extras and, only when a
 * customer is present, sets up the list adapter, starts initData and hooks up the search box.
 * initData loads the goods for that staffId and drops any already in goodsList, and the text
 * watcher filters beanList by goodsname. sure collects every checked bean from beanList into the
 * "goodsList" result. The two overlay panels (rl_bag and rl_cuxiao) share maskView and the isShow
 * flag, and animateEnd closes whichever is open.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import android.app.Activity
import java.util.ArrayList
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.DealerReturnStorageGoodsBean
import com.dordanix.yuerduo.bean.ItineraryStaffBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.UIUtils
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch
import org.jetbrains.anko.toast

/**
 * @Description: 选择退货商品
 */
class DealerReturnStorageGoodsChooseActivity : BaseActivity() {


    /**
     * True while an overlay panel is open; the fade-out listener in animateEnd hides the views
     * only when this is false, so a panel reopened during the fade stays visible.
     */
    var isShow: Boolean = false
    /**
     * Assigned only when a load succeeds, so every reader checks isInitialized first.
     */
    lateinit var beanList: MutableList<DealerReturnStorageGoodsBean>
    var customerBean: ItineraryStaffBean? = null//退库人的信息
    var inputManager : InputMethodManager? = null                   // 软键盘输入管理
    /**
     * Goods the caller has already chosen; these are removed from the loaded list. It is replaced
     * with an empty list when the extra is absent, so later code can rely on it being non-null.
     */
    var goodsList: ArrayList<DealerReturnStorageGoodsBean>?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_choose)
        findViewById<TextView>(R.id.topBar_title).text = "选择商品"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).text = "确认"
        findViewById<TextView>(R.id.topBar_right_button).onClick {
            sure()
        }

        findViewById<Button>(R.id.bt_reRequest).onClick { //重试
            findViewById<Button>(R.id.bt_reRequest).visibility = View.GONE
            initData()
        }

        //适配分辨率
        val layoutPrams = findViewById<RelativeLayout>(R.id.rl_bag).layoutParams
        // The panel is sized to 4/5 of the screen width and half its height; for example, a
        // 1080x1920 screen gives 864x960.
        layoutPrams.width = UIUtils.getWidth(this) * 4 / 5
        layoutPrams.height = UIUtils.getHeight(this) / 2

        // The cast is to a nullable type, so a missing extra gives null rather than throwing.
        customerBean = intent.getSerializableExtra("customer") as ItineraryStaffBean?                    //接收上一级的客户信息
        goodsList = intent.getSerializableExtra("goodsList") as ArrayList<DealerReturnStorageGoodsBean>?                    //接收上一级的退货商品信息

        if (goodsList == null){
            goodsList = ArrayList()
        }

        // Without a customer, the adapter, loading and search are never set up; sure then finds no
        // data and returns an empty list.
        if (customerBean == null ){
            toast("请先选择退库人")
        }else{
            //初始化RecyclerView
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
            mGoodChooseListAdapter = DealerReturnStorageGoodsChooseListAdapter()
            findViewById<RecyclerView>(R.id.recyclerView).adapter = mGoodChooseListAdapter
            initData()
            setKeyboardVisibility()
            //设置监听，当内容有变化是对显示界面进行刷新
            findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start :Int, count :Int, after :Int) {}

                override fun onTextChanged(s: CharSequence?, start :Int, before :Int, count :Int) {
                    // Typing before the load finishes would otherwise read an uninitialized
                    // lateinit property and throw.
                    if (!::beanList.isInitialized) return
                    // Empty text shows the full list; otherwise goods are matched by
                    // case-sensitive substring on goodsname. filter builds a new list of the same
                    // bean objects, so checking an item in a filtered view also marks it in
                    // beanList.
                    val searchList = if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_search).text))
                        beanList else
                        beanList.filter {
                            return@filter it.goodsname.contains(findViewById<EditText>(R.id.et_search).text.toString())
                        }
                    mGoodChooseListAdapter?.dataList = searchList
                    mGoodChooseListAdapter?.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * 确认
     */
    fun sure(){
        //将选中的加入新的数组中，然后将这个数组返回给上一个Activity
        val checkedData = java.util.ArrayList<DealerReturnStorageGoodsBean>()
        // beanList is read rather than the filtered adapter list, so checked items hidden by the
        // current search are still returned.
        val dataList = if (::beanList.isInitialized) beanList else mGoodChooseListAdapter?.dataList
        if (dataList != null) {
            getCheckedItem(checkedData, dataList)
        }

        val intent = Intent()
        // The result is RESULT_OK even when nothing is checked, and it carries an empty list in
        // that case.
        intent.putExtra("goodsList",checkedData)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }

    /**
     * 获取checkedData
     */
    fun getCheckedItem(result:MutableList<DealerReturnStorageGoodsBean>, dataList:List<DealerReturnStorageGoodsBean>) {
        for (goodsBean in dataList) {
            // Checked beans keep the order of the list they came from.
            if (goodsBean.checked) result.add(goodsBean)
        }
    }


    private fun initData(){
        val param = mapOf(
                "staffId" to customerBean?.staffId.toString())

            HttpCall.request(this,URLConstant.GET_DEAlER_RETURN_STORAGE_GOODS_LIST,
                    param,object : GsonDialogHttpCallback<DealerReturnStorageGoodsBean>(
                    this@DealerReturnStorageGoodsChooseActivity,"加载中..."){
                override fun onFailure(msg: String, errorCode: Int) {
                    super.onFailure(msg, errorCode)
                    // Error code 5 with a message containing "暂无" only changes the label text; on
                    // every failure, the retry button and label are shown.
                    if (errorCode == 5 && msg.contains("暂无")) {
                        findViewById<TextView>(R.id.tv_load).text = "暂无数据"
                    }
                        findViewById<Button>(R.id.bt_reRequest).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                }

                override fun onSuccess(result: ResultHolder<DealerReturnStorageGoodsBean>) {
                    super.onSuccess(result)
                    findViewById<Button>(R.id.bt_reRequest).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_load).visibility = View.GONE

                    // The result list is used directly, so the removals below change it in place.
                    beanList = result.dataList

                    //如果有购物车中的数据则不显示
                    if (beanList.size > 0) {
                        // The loop runs from the end so that removeAt never shifts an index not
                        // yet visited. For example, with size 3, removing index 2 leaves index 0
                        // where it was. indexOf matches by the bean's equals.
                        for (i in (beanList.size - 1) downTo 0) {
                            if (-1 != goodsList?.indexOf(beanList[i])) {
                                beanList.removeAt(i)
                            }
                        }

                        // The size check runs before the removals, so a list that the removals
                        // empty still takes this branch and shows an empty list without the "没有数据"
                        // message.
                        mGoodChooseListAdapter?.dataList = beanList
                        mGoodChooseListAdapter?.notifyDataSetChanged()
                    }else{
                        findViewById<Button>(R.id.bt_reRequest).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_load).text = "没有数据"
                    }
                }
            })
    }

    /**
     * The input manager is fetched once and reused on later calls.
     */
    private fun setKeyboardVisibility() {
        if (inputManager == null)
            inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // The mask covers the search bar until tapped. Tapping it removes the mask and opens the
        // keyboard on et_search.
        findViewById<RelativeLayout>(R.id.searchBarMask).onClick {
            //点击后蒙版隐藏，键盘弹出
            findViewById<RelativeLayout>(R.id.searchBarMask).visibility = View.GONE
            (inputManager as InputMethodManager).showSoftInput(findViewById<EditText>(R.id.et_search), 0)
        }

        // Touching the list closes the keyboard. The mask comes back only when the search text is
        // empty, so an active filter stays visible.
        findViewById<RecyclerView>(R.id.recyclerView).onTouch {view,motionEvent ->
            (inputManager as InputMethodManager).hideSoftInputFromWindow(findViewById<EditText>(R.id.et_search).windowToken, 0)
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_search).text))
                findViewById<RelativeLayout>(R.id.searchBarMask).visibility = View.VISIBLE
            // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls and
            // receives clicks.
            false
        }
    }

    /**
     * Opens the rl_bag panel over the mask by animating it to full scale and opacity from the
     * shrunken state that animateEnd leaves.
     */
    fun showBagGoods(goodsBean : DealerReturnStorageGoodsBean) {
        isShow = true
        findViewById<RelativeLayout>(R.id.rl_bag).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.maskView).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.ll_bag_info).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_special_info).visibility = View.GONE

        findViewById<RelativeLayout>(R.id.rl_bag)
                .animate()
                .scaleX(1F)
                .scaleY(1F)
                .alpha(1F)
                .start()
        findViewById<RelativeLayout>(R.id.maskView)
                .animate()
                .alpha(1F)
                .start()

        // A new layout manager is set each time the panel opens.
        findViewById<RecyclerView>(R.id.recyclerView_bag).layoutManager = LinearLayoutManager(this)

        findViewById<LinearLayout>(R.id.ll_bag_info).onClick {  }

        findViewById<LinearLayout>(R.id.ll_special_info).onClick {  }

        findViewById<TextView>(R.id.tv_title_bag).onClick {}

        // The OK button and a tap on the mask both close the panel the same way.
        findViewById<TextView>(R.id.btn_ok).onClick {
            isShow = false
            animateEnd()
        }

        findViewById<RelativeLayout>(R.id.maskView).onClick {
            isShow = false
            animateEnd()
        }
    }

    /**
     * Uses the same open pattern as showBagGoods for rl_cuxiao. Setting the mask's click listener
     * again replaces the one set by showBagGoods.
     */
    fun showCuxiaoInfo(goodsBean : DealerReturnStorageGoodsBean) {
        isShow = true
        findViewById<RelativeLayout>(R.id.rl_cuxiao).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.maskView).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_cuxiao)
                .animate()
                .scaleX(1F)
                .scaleY(1F)
                .alpha(1F)
                .start()

        findViewById<RelativeLayout>(R.id.maskView)
                .animate()
                .alpha(1F)
                .start()

        findViewById<TextView>(R.id.btn_ok_cuxiao).onClick {
            isShow = false
            animateEnd()
        }

        findViewById<RelativeLayout>(R.id.maskView).onClick {
            isShow = false
            animateEnd()
        }
    }

    /**
     * Both panels are shrunk whichever one is open. Only the mask animation's end listener sets
     * views to GONE, after the fade completes.
     */
    private fun animateEnd() {
        findViewById<RelativeLayout>(R.id.rl_bag)
                .animate()
                .scaleX(0F)
                .scaleY(0F)
                .alpha(0F)
                .start()

        findViewById<RelativeLayout>(R.id.rl_cuxiao)
                .animate()
                .scaleX(0F)
                .scaleY(0F)
                .alpha(0F)
                .start()

        findViewById<RelativeLayout>(R.id.maskView)
                .animate()
                .alpha(0F)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        // If a panel was reopened while this fade ran, isShow is true again and
                        // the views stay visible.
                        if (!isShow) {
                            findViewById<RelativeLayout>(R.id.rl_bag).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.rl_cuxiao).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.maskView).visibility = View.GONE
                        }
                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationStart(animation: Animator?) {

                    }
                })
                .start()
    }

    /**
     * While the mask is visible, any key press closes the overlay and is consumed instead of
     * reaching the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (findViewById<RelativeLayout>(R.id.maskView).visibility == View.VISIBLE) {
            isShow = false
            animateEnd()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Stays null when no customer was given, so every use goes through a safe call.
     */
    var mGoodChooseListAdapter: DealerReturnStorageGoodsChooseListAdapter? = null

    companion object {
        /**
         * Readable from outside the class but assignable only inside it.
         */
        var REQUEST_CODE = 1002
            private set
    }
}
