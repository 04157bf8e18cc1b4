package com.telroza.station.common.base

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.telroza.station.common.ToastUtil
import java.lang.reflect.ParameterizedType

/**
 * Binds the layout, makes the view model, then calls initView, initData and initObserver in that
 * order.
 */
abstract class BaseActivity<VB : ViewBinding, VM : BaseViewModel> : AppCompatActivity() {
    lateinit var binding: VB
        protected set
    lateinit var viewModel: VM
        protected set

    abstract fun getViewBinding(): VB

    /** Defaults to the VM type argument of the subclass's BaseActivity supertype. */
    @Suppress("UNCHECKED_CAST")
    open fun getViewModelClass(): Class<VM> {
        var c: Class<*> = javaClass
        while (c.superclass != BaseActivity::class.java) c = c.superclass
        return (c.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<VM>
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = getViewBinding()
        setContentView(binding.root)
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = isStatusBarLightMode()
        viewModel = ViewModelProvider(this)[getViewModelClass()]
        initView()
        initData()
        initObserver()
    }

    open fun initView() {}
    open fun initData() {}
    open fun initObserver() {}

    /** True asks for dark status bar icons on a light background. */
    open fun isStatusBarLightMode(): Boolean = false

    fun showToast(@StringRes resId: Int) = ToastUtil.showShort(resId)
    fun showToast(msg: String) = ToastUtil.showMessage(msg)
}
