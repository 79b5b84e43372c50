/*
 * Empty view model with no state or methods.
 */
package com.teldaza.hxb.mobile.ui.login

import androidx.lifecycle.ViewModel

class PhoneNumberViewModel : ViewModel() {

}
