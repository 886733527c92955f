/*
 * Lists the user's saved addresses and lets the user add, edit or delete them, with every path
 * ending in fetchAddresses and then onLoadAddresses. Adding or editing opens an AddressFragment
 * whose save listener refetches, and a confirmed delete refetches once the background delete
 * succeeds. onLoadAddresses rebuilds the list from Store.userAddresses, not from the task result,
 * then shows an error, an empty message or nothing in the loading layout.
 */
package com.garvetia.views.address

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.garvetia.R
import com.garvetia.data.Address
import com.garvetia.interactors.AddressInteractor
import com.garvetia.stores.Store
import com.garvetia.utils.exceptions.ExceptionHandler
import com.garvetia.views.address.detail.AddressFragment
import com.garvetia.views.common.BaseFragment
import com.garvetia.views.widget.LoadingLayout
import com.garvetia.views.widget.MenuItemDivider

class AddressesFragment : BaseFragment() {

  private var addressInteractor = AddressInteractor()
  private var exceptionHandler = ExceptionHandler()

  override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater?.inflate(R.layout.fragment_addresses, container, false)
  }

  override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    with (this.view.findViewById<RecyclerView>(R.id.addressesRecyclerView)) {
      layoutManager = LinearLayoutManager(this@AddressesFragment.context)
      addItemDecoration(MenuItemDivider(this@AddressesFragment.context, 0f))
    }

    this.view.findViewById<AppCompatButton>(R.id.addButton).let {
      it.setOnClickListener {
        showAddAddress()
      }
    }

    fetchAddresses()
  }

  internal fun showAddAddress() {
    AddressFragment.getInstance().apply {
      setSaveListener { fetchAddresses() }
    }.apply {
      this@AddressesFragment.navigateTo(this)
    }
  }

  internal fun showAddAddressForEdit(address: Address) {
    AddressFragment.getInstance(address).apply {
      setSaveListener { fetchAddresses() }
    }.apply {
      this@AddressesFragment.navigateTo(this)
    }
  }

  /**
   * Nothing is deleted until the user confirms, and cancelling just closes the dialog.
   */
  internal fun deleteAddress(address: Address) {
    val alertDialog = AlertDialog.Builder(activity)
            .setTitle(R.string.dialog_remove_address_title)
            .setMessage(R.string.dialog_remove_address_message)
            .setNegativeButton(R.string.dialog_remove_address_cancel, null)
            .setPositiveButton(R.string.dialog_remove_address_confirm) { dialog, which ->
              actuallyRemoveAddress(address)
            }
            .create()

    alertDialog.show()
  }

  private fun actuallyRemoveAddress(address: Address) {
    // Taken before the asynchronous delete so the error toast still has a context if the fragment
    // is detached by the time the callback runs.
    val context = getContext()
    address.deleteInBackground {
      // The callback's argument is the failure, or null when the delete worked, and only success
      // triggers a refetch.
      if (it != null) {
        Toast.makeText(context, exceptionHandler.getMessageForException(it), Toast.LENGTH_SHORT).show()
      } else {
        fetchAddresses()
      }
    }
  }

  fun fetchAddresses() {
    // continueWith runs whether the fetch succeeded or failed, so onLoadAddresses is called either
    // way, with the task's error or null.
    addressInteractor.fetchAddresses().continueWith {
      onLoadAddresses(it.error)
    }
  }

  internal fun onLoadAddresses(ex: Exception?) {
    val view = view ?: return // left the screen before the addresses came; a new view fetches them again
    view.findViewById<RecyclerView>(R.id.addressesRecyclerView).adapter =
            AddressesAdapter(context).apply {
              setAddresses(Store.userAddresses)
              setEditListener(AddressesAdapter.OnAddressEditClickListener { showAddAddressForEdit(it) })
              setDeleteListener(AddressesAdapter.OnAddressDeleteClickListener { deleteAddress(it) })
            }

    // An error takes precedence over the empty check, so a failed fetch shows its message even if
    // stored addresses remain. Otherwise zero addresses shows the empty text and any address hides
    // the layout.
    if (ex != null) {
      view.findViewById<LoadingLayout>(R.id.loadingLayout).empty(exceptionHandler.getMessageForException(ex))
    } else if (Store.userAddresses.size == 0) {
      view.findViewById<LoadingLayout>(R.id.loadingLayout).empty(R.string.text_empty_addresses)
    } else {
      view.findViewById<LoadingLayout>(R.id.loadingLayout).hide()
    }
  }
}
