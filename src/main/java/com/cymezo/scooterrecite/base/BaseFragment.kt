/*
 * Gives fragments a ViewModel found by reflection. onViewCreated takes the first type argument of
 * the nearest parameterized supertype as the ViewModel class, then calls initView, createObserver
 * and initData in that order.
 */
package com.cymezo.scooterrecite.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.cymezo.baselib.base.viewModel.BaseViewModel
import java.lang.reflect.ParameterizedType

/**
 * A fragment with the ViewModel named by its type argument: it inflates layoutId(), then runs
 * initView, createObserver and initData.
 */
abstract class BaseFragment<VM : BaseViewModel> : Fragment() {

    /**
     * Set in onViewCreated, so reading it earlier, such as in onCreateView, throws.
     */
    lateinit var viewModel: VM

    abstract fun layoutId(): Int
    abstract fun initView(savedInstanceState: Bundle?)
    abstract fun initData()
    abstract fun createObserver()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId(), container, false)

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var type = javaClass.genericSuperclass
        while (type !is ParameterizedType) type = (type as Class<*>).genericSuperclass
        // ViewModelProvider(this) scopes the ViewModel to this fragment, not to its host activity.
        viewModel = ViewModelProvider(this).get(type.actualTypeArguments[0] as Class<VM>)
        initView(savedInstanceState)
        createObserver()
        initData()
    }
}
