/*
 * Gives each screen activity a ViewModel found by reflection and a coroutine scope tied to its
 * life. createViewModel runs after setContentView and before initView, so the setup hooks from
 * initView on can use mViewModel, but initParam and layoutId cannot. The MainScope is cancelled in
 * onDestroy, which ends coroutines launched on the activity.
 */
package com.cymezo.baselib.base.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.cymezo.baselib.base.viewModel.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import java.lang.reflect.ParameterizedType

/**
 * An activity with the ViewModel named by its type argument. onCreate runs initParam, sets
 * layoutId(), then initView, createObserver, initListeners and initData in that order.
 */
abstract class BaseVmActivity<VM : BaseViewModel> : AppCompatActivity(), CoroutineScope by MainScope() {

    lateinit var mViewModel: VM

    abstract fun layoutId(): Int
    abstract fun initView(savedInstanceState: Bundle?)
    abstract fun initData()
    abstract fun createObserver()
    open fun initParam() {}
    open fun initListeners() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initParam()
        setContentView(layoutId())
        mViewModel = createViewModel()
        initView(savedInstanceState)
        createObserver()
        initListeners()
        initData()
    }

    @Suppress("UNCHECKED_CAST")
    private fun createViewModel(): VM {
        var type = javaClass.genericSuperclass
        // Climbs the superclass chain until it reaches a parameterized supertype. For a subclass
        // declared with a ViewModel type argument, the loop does not run. One subclass deeper, it
        // steps up once.
        while (type !is ParameterizedType) type = (type as Class<*>).genericSuperclass
        return ViewModelProvider(this).get(type.actualTypeArguments[0] as Class<VM>)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling after super.onDestroy stops the activity's own launched work.
        cancel()
    }
}
