/*
 * Shows the user's withdrawal records, loaded once in onCreate through
 * CoinSdk.fetchWithdrawalRecords, in a list backed by the inner adapter. After a response or an
 * error, an empty-state view is shown or hidden according to the adapter's row count. For each
 * record the adapter maps the payment method to a label, formats the amount, and hides the reason
 * when it is blank. start() opens the screen from any Context.
 */
package com.ralbevik.sdk.tx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorsalin.coin.sdk.CoinSdk
import com.ralbevik.sdk.BaseActivity
import com.ralbevik.sdk.R

import unnamed.AmountFormatter

import x1.WithdrawalRecord

import y1.ApiCallback

import net.valnelor.ApiResult

class WithdrawalRecordActivity : BaseActivity() {
    internal val mAdapter by lazy { WithdrawalRecordAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.t)

        findViewById<View>(R.id.n).setOnClickListener { onBackPressed() }

        val emptyView = findViewById<View>(R.id.A)
        // Used by both callbacks so that the empty view appears only while the adapter has no
        // rows.
        val updateEmpty = {
            emptyView.visibility = if (mAdapter.itemCount == 0) View.VISIBLE else View.GONE
        }

        findViewById<RecyclerView>(R.id.b0).apply {
            layoutManager = LinearLayoutManager(this@WithdrawalRecordActivity)
            adapter = mAdapter
        }

        CoinSdk.getInstance().fetchWithdrawalRecords(object : ApiCallback<List<WithdrawalRecord>> {
            override fun onResponse(list: List<WithdrawalRecord>) {
                // An empty response skips setData and keeps the current rows, which are none on
                // first load, so the empty view appears.
                if (list.isNotEmpty())
                    mAdapter.setData(list.toMutableList())

                updateEmpty()
            }

            override fun onError(error: ApiResult?) {
                updateEmpty()
            }

            override fun onResponseBody(body: String?) {
            }
        })
    }


    inner class WithdrawalRecordAdapter : RecyclerView.Adapter<WithdrawalRecordAdapter.Holder>() {
        private val mData = ArrayList<WithdrawalRecord>()
        /**
         * Keys are lowercase, and bind lowercases the method before lookup: "WeChat" finds the e0
         * label, while an unmapped method shows an empty title.
         */
        private val PAY_MAP = mapOf("wechat" to resources.getString(R.string.e0), "alipay" to resources.getString(R.string.h))

        override fun getItemCount() = mData.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = mData[position]
            holder.title.text = PAY_MAP[item.method.lowercase()]?: ""
            // A null time is shown as empty text.
            holder.time.text = item.time?: ""
            holder.value.text = "${AmountFormatter.format(item.amount)}\u5143"
            holder.status.text = item.status
            // A null, empty or whitespace reason hides the view; VISIBLE is set back explicitly
            // because recycled holders may arrive hidden.
            if (item.reason.isNullOrBlank()) {
                holder.reason.visibility = View.GONE
            } else {
                holder.reason.visibility = View.VISIBLE
                holder.reason.text = item.reason
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(this@WithdrawalRecordActivity).inflate(R.layout.u, parent, false))
        }

        fun setData(list: List<WithdrawalRecord>) {
            mData.clear()
            mData.addAll(list)
            notifyDataSetChanged()
        }

        inner class Holder constructor(root: View) : RecyclerView.ViewHolder(root) {
            val title = root.findViewById<TextView>(R.id.k0)
            val time = root.findViewById<TextView>(R.id.j0)
            val value = root.findViewById<TextView>(R.id.v0)
            val status = root.findViewById<TextView>(R.id.i0)
            val reason = root.findViewById<TextView>(R.id.a0)
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, WithdrawalRecordActivity::class.java)
            // A non-Activity context has no task to join, so starting the activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
