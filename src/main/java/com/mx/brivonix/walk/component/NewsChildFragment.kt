/*
 * Shows one channel page of news fetched on an IO thread and opens a tapped item's url in the
 * secrets page. getInstance stores type, page index and channel in the arguments, and loadNews
 * reads them back when the view is created. Every view creation fetches again into the same
 * adapter.
 */
package com.mx.brivonix.walk.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.mx.brivonix.walk.R
import com.mx.brivonix.walk.adapter.NewsAdapter
import com.mx.brivonix.walk.repository.WalkRepository
import com.zm.common.BaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One page of news items of a channel, as the backend serves them. A tap opens the item's page.
 */
class NewsChildFragment : BaseFragment() {

    companion object {
        /**
         * These argument keys are shared by getInstance and loadNews. Renaming one side leaves the
         * other reading defaults: 0, or an empty channel.
         */
        private const val KEY_TYPE = "type"
        private const val KEY_INDEX = "index"
        private const val KEY_CHANNEL = "channel"

        /**
         * type 0 lists every type of item; index is the page, counted from 0.
         */
        fun getInstance(type: Int, index: Int, channel: String): NewsChildFragment {
            val fragment = NewsChildFragment()
            fragment.arguments = Bundle().apply {
                putInt(KEY_TYPE, type)
                putInt(KEY_INDEX, index)
                putString(KEY_CHANNEL, channel)
            }
            return fragment
        }
    }

    /**
     * Jobs live until onDestroy rather than onDestroyView, so a fetch can finish after the view is
     * gone; that is why loadNews reaches the view through view?.
     */
    private val scope = MainScope()
    private val adapter = NewsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news_child, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<MyRecyclerView>(R.id.rv_news).let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
        }
        adapter.setOnItemClickListener { _, _, position ->
            router.push("/module_mine/index/secrets", mapOf("url" to adapter.getItem(position).url))
        }
        loadNews()
    }

    private fun loadNews() {
        // Read before launching. requireArguments throws when the fragment was built without
        // getInstance.
        val args = requireArguments()
        scope.launch {
            val news = withContext(Dispatchers.IO) {
                WalkRepository.fetchNews(args.getInt(KEY_TYPE), args.getInt(KEY_INDEX), args.getString(KEY_CHANNEL, ""))
            }.orEmpty()
            adapter.setList(news)
            view?.findViewById<TextView>(R.id.tv_news_empty)?.visibility = if (news.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
