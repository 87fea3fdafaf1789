/*
 * Shows the alternancias of the buque stored in the session and reloads them whenever an edit
 * comes back successful. Each load reads the alternancias and the artes off the main thread, turns
 * the artes into a code-to-name map and hands both to a new AlternanciasAdapter. Tapping a card or
 * the FAB opens EditarAlternanciaActivity with request code 1003, and an OK result for that code
 * starts the load again. SesionManager and DatabaseManager are initialised in onCreate before the
 * first load, because the load reads from both.
 */
package com.ixbera.buquesoffline.ui.alternancias

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixbera.buquesoffline.data.SesionManager
import com.ixbera.buquesoffline.data.database.DatabaseManager
import com.ixbera.buquesoffline.databinding.ActivityAlternanciasBinding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlternanciasActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAlternanciasBinding
    /**
     * Assigned only when a load succeeds, and replaced by a new instance on every reload.
     */
    private lateinit var adapter: AlternanciasAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAlternanciasBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // These must run before cargarAlternancias, which reads the buque id and queries the
        // database.
        SesionManager.init(this)
        DatabaseManager.init(this)

        setupToolbar()
        setupRecyclerView()
        setupFab()
        cargarAlternancias()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = "Alternancias"
    }

    private fun setupRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Reads the buque id, then fetches both lists on IO and switches to Main to bind them. Any
     * exception hides the spinner and shows its message in a toast, leaving the previous adapter
     * in place.
     */
    private fun cargarAlternancias() {
        val buqueId = SesionManager.getBuqueId()
        // A value of -1 is treated as no session, so the screen closes without querying anything.
        if (buqueId == -1) {
            Toast.makeText(this, "Sesión no válida", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val alternancias = DatabaseManager.getAlternanciasByBuque(buqueId)
                val artes = DatabaseManager.getAllArtes()
                // Each pair's first becomes the key and its second the value. If two artes share a
                // key, the later one wins.
                val artesMap = artes.associate { it.first to it.second }
                // Views may only be touched on the main thread, so the binding happens here and
                // not on IO.
                withContext(Dispatchers.Main) {
                    // A fresh adapter is built on each reload so it also gets the freshly loaded
                    // artes map.
                    adapter = AlternanciasAdapter(
                        onItemClick = { alternancia ->
                            val intent = Intent(this@AlternanciasActivity, EditarAlternanciaActivity::class.java)
                            intent.putExtra("alternancia_id", alternancia.id)
                            startActivityForResult(intent, 1003)
                        },
                        artesMap = artesMap
                    )
                    binding.recyclerView.adapter = adapter
                    adapter.submitList(alternancias)
                    binding.progressBar.visibility = View.GONE
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(this@AlternanciasActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun setupFab() {
        binding.fabNueva.setOnClickListener {
            val intent = Intent(this, EditarAlternanciaActivity::class.java)
            // Passes 0 instead of a real id, unlike the card tap, which passes alternancia.id.
            intent.putExtra("alternancia_id", 0)
            startActivityForResult(intent, 1003)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for this request code reloads the list, so a cancelled editor leaves
        // it unchanged.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            cargarAlternancias()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Makes the toolbar's up arrow act like the back button.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
