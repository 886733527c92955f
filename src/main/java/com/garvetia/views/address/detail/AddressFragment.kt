/*
 * Form for creating or editing one address. getInstance(address) stores the address's objectId in
 * the arguments, and createPresenter hands it to AddressPresenter, or null for a new address. The
 * AddressView callbacks fill the fields and toggle a loading flag that starts true, so the loading
 * layout covers the form until loadContent or showError clears it. Saving reads every field plus
 * the state code and passes them to the presenter, and savedAddress then runs the caller's save
 * listener before dismissing.
 */
package com.garvetia.views.address.detail

import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import com.garvetia.R
import com.garvetia.data.Address
import com.garvetia.presenters.AddressPresenter
import com.garvetia.utils.MaskUtils
import com.garvetia.utils.exceptions.ExceptionHandler
import com.garvetia.views.common.BaseMvpFragment
import com.garvetia.views.widget.LoadingLayout

class AddressFragment : BaseMvpFragment<AddressView, AddressPresenter>(), AddressView {

  private var saveListener: (() -> Unit)? = null

  companion object {
    private val ARGS_ADDRESS_ID = "ARGS_ADDRESS_ID"

    fun getInstance(address: Address) = getInstance().apply {
      arguments = Bundle().apply {
        putString(ARGS_ADDRESS_ID, address.objectId)
      }
    }

    fun getInstance() = AddressFragment()
  }

  private var zipMask: TextWatcher? = null
  private var states: Array<String> = arrayOf()

  override fun createPresenter(): AddressPresenter {
    return AddressPresenter(
            arguments?.getString(ARGS_ADDRESS_ID)
    )
  }

  override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater?.inflate(R.layout.fragment_address, container, false)
  }

  override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    presenter.loadContent()
  }

  /**
   * Loads states and sets the spinner adapter. Until this has run, getSelectedPositionState
   * searches an empty states array and returns -1.
   */
  override fun startView() {
    zipMask = MaskUtils.insert("#####-###", "#####-###",
      view.findViewById<EditText>(R.id.zipCodeEditText))
    view.findViewById<EditText>(R.id.zipCodeEditText).addTextChangedListener(zipMask)

    states = context.resources.getStringArray(R.array.brazilian_states)

    view.findViewById<AppCompatButton>(R.id.saveButton).setOnClickListener { saveAddress() }

    view.findViewById<Button>(R.id.searchButton).setOnClickListener { searchByZip() }

    updateStateSpinner()
  }

  override fun loadContent(address: Address) {
    view.findViewById<EditText>(R.id.zipCodeEditText).setText(address.zipCode)
    view.findViewById<EditText>(R.id.line1EditText).setText(address.line1)
    view.findViewById<EditText>(R.id.line2EditText).setText(address.line2)
    view.findViewById<EditText>(R.id.numberEditText).setText(address.number)
    view.findViewById<EditText>(R.id.districtEditText).setText(address.district)
    view.findViewById<EditText>(R.id.cityEditText).setText(address.city)
    view.findViewById<Spinner>(R.id.stateSpinner).setSelection(getSelectedPositionState(address.state))

    loading = false
    updateLoadingLayout()
  }

  override fun loadContent() {
    loading = false
    updateLoadingLayout()
  }

  /**
   * Clears loading so the form is usable again when the error toast appears.
   */
  override fun showError(e: Throwable) {
    loading = false
    updateLoadingLayout()
    Toast.makeText(context, ExceptionHandler().getMessageForException(e), Toast.LENGTH_SHORT).show()
  }

  /**
   * The listener, which the address list sets to refetch, runs before dismiss.
   */
  override fun savedAddress() {
    Toast.makeText(context, R.string.toast_saved_address, Toast.LENGTH_SHORT).show()
    saveListener?.invoke()
    dismiss()
  }

  override fun startLoading() {
    loading = true
    updateLoadingLayout()
  }

  /**
   * Declared below its uses, but as a property it is initialised when the fragment is constructed,
   * so the first updateLoadingLayout sees true.
   */
  private var loading = true

  /**
   * Fills only the fields a zip lookup provides, so number and line2 stay as the user typed them.
   */
  override fun showSearchedAddress(line1: String, city: String, state: String, district: String) {
    view.findViewById<EditText>(R.id.line1EditText).setText(line1)
    view.findViewById<EditText>(R.id.cityEditText).setText(city)
    view.findViewById<EditText>(R.id.districtEditText).setText(district)
    view.findViewById<Spinner>(R.id.stateSpinner).setSelection(getSelectedPositionState(state))
  }

  private fun updateLoadingLayout() {
    if (loading) {
      view.findViewById<LoadingLayout>(R.id.loadingLayout).start()
    } else {
      view.findViewById<LoadingLayout>(R.id.loadingLayout).hide()
    }
  }

  internal fun saveAddress() {
    val zip = view.findViewById<EditText>(R.id.zipCodeEditText).text.toString()
    val line1 = view.findViewById<EditText>(R.id.line1EditText).text.toString()
    val line2 = view.findViewById<EditText>(R.id.line2EditText).text.toString()
    val number = view.findViewById<EditText>(R.id.numberEditText).text.toString()
    val district = view.findViewById<EditText>(R.id.districtEditText).text.toString()
    val city = view.findViewById<EditText>(R.id.cityEditText).text.toString()
    // Spinner entries begin with the two-letter state code
    val state = view.findViewById<Spinner>(R.id.stateSpinner).selectedItem.toString().substring(0, 2)

    presenter.saveAddress(zip, line1, line2, number, district, city, state)
  }

  internal fun searchByZip() {
    val zip = view.findViewById<EditText>(R.id.zipCodeEditText).text.toString()

    presenter.searchByZip(context, zip)
  }

  /**
   * Compares the first two characters of each entry with selectedState and returns the first
   * matching index. For example, if only the third entry starts with selectedState the result is
   * 2, and no match gives -1.
   */
  private fun getSelectedPositionState(selectedState: String): Int {
    for (i in 0..states.size - 1) {
      val state = states[i].substring(0, 2)

      if (state == selectedState) {
        return i
      }
    }

    return -1
  }

  private fun updateStateSpinner() {
    // Built from the same string array as states, so spinner positions and indexes into states
    // line up.
    val adapter = ArrayAdapter.createFromResource(context, R.array.brazilian_states, R.layout.state_spinner_item)
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    view.findViewById<Spinner>(R.id.stateSpinner).adapter = adapter
  }

  /**
   * Holds a single listener, so a second call replaces the first. It must be set before a save
   * succeeds for savedAddress to notify anyone.
   */
  fun setSaveListener(saveListener: () -> Unit) {
    this.saveListener = saveListener
  }
}
