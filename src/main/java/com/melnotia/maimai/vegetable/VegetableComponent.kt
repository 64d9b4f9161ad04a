/*
 * Routes CC component calls by action name to the VegetableManager singleton: init passes on the
 * calling FragmentActivity, while open, clear and close are forwarded directly.
 */
package com.melnotia.maimai.vegetable

import androidx.fragment.app.FragmentActivity
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent

class VegetableComponent : IComponent {

    override fun onCall(cc: CC?): Boolean {
        when (cc?.actionName) {
            "VegetableInit" -> {
                (cc.context as? FragmentActivity)?.let { VegetableManager.instance.setFragmentActivity(it) }
            }

            "VegetableOpen" -> VegetableManager.instance.open()

            "VegetableClear" -> VegetableManager.instance.clear()

            "VegetableClose"->VegetableManager.instance.close()
        }
        // Success is reported for every call, including unknown actions; returning false tells CC
        // the result has already been sent.
        CC.sendCCResult(cc?.callId, CCResult.success())
        return false
    }

    override fun getName(): String = COMPONENT_NAME

    companion object {
        private const val COMPONENT_NAME = "VegetableComponent"
    }
}
