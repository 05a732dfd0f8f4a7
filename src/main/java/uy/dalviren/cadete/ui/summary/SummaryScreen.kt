/*
 * Shows delivery earnings and counts for a chosen period. A row of chips picks the period, two
 * cards show the period totals, and a list shows one row per day. All data comes from
 * SummaryViewModel's state: each chip tap, and each refresh from RefreshOnResume, calls load with
 * a period. The screen then draws whichever of loading, error or data that state holds. MoneyTotal
 * and CountTotal draw the card cells, each as a centred label above a single-line value.
 */
package uy.dalviren.cadete.ui.summary

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import uy.dalviren.cadete.data.api.dto.SummaryEarnings
import uy.dalviren.cadete.ui.common.RefreshOnResume
import uy.dalviren.cadete.ui.theme.dsTopAppBarColors
import uy.dalviren.cadete.util.formatMoney

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SummaryScreen(onBack: () -> Unit = {}, viewModel: SummaryViewModel = viewModel()) {
    // collectAsState turns the view model's state into Compose state, so each new value recomposes
    // the screen; the delegate re-reads the current value on each access.
    val state by viewModel.state.collectAsState()

    // The lambda passes the currently selected period, so a refresh reloads the period the user
    // already picked rather than a fixed default.
    RefreshOnResume { viewModel.load(state.period) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Volver")
                    }
                },
                colors = dsTopAppBarColors(),
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // horizontalScroll lets the four chips scroll sideways when the width cannot fit them
            // all.
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp)
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each chip is selected when its period equals state.period, and a tap only calls
                // load, so the highlight moves once the state reports the new period.
                FilterChip(state.period == SummaryPeriod.TODAY, { viewModel.load(SummaryPeriod.TODAY) }, label = { Text("Hoy") })
                FilterChip(state.period == SummaryPeriod.WEEK, { viewModel.load(SummaryPeriod.WEEK) }, label = { Text("Esta semana") })
                FilterChip(state.period == SummaryPeriod.MONTH, { viewModel.load(SummaryPeriod.MONTH) }, label = { Text("Este mes") })
                FilterChip(
                    state.period == SummaryPeriod.PREVIOUS_MONTH,
                    { viewModel.load(SummaryPeriod.PREVIOUS_MONTH) },
                    label = { Text("Mes anterior") },
                )
            }

            // Copied into a local so the data != null branch can smart cast it; state is read
            // through a delegate, which rules out a smart cast on state.data.
            val data = state.data
            // Branch order sets priority: loading hides any error or data, and an error hides
            // data. When none holds (not loading, no error, null data), nothing appears below the
            // chips.
            when {
                state.loading -> Text("Cargando…")
                // The !! is needed because state.error is re-read through the delegate and cannot
                // be smart cast after the null check.
                state.error != null -> Text(state.error!!, color = MaterialTheme.colorScheme.error)
                data != null -> {
                    val t = data.totals
                    Card(Modifier.fillMaxWidth().padding(top = 8.dp)) {
                        Row(Modifier.padding(14.dp).fillMaxWidth()) {
                            // Equal weights give each total half the card width, whatever the
                            // length of its text.
                            MoneyTotal("Pendiente", t.pending, modifier = Modifier.weight(1f))
                            MoneyTotal("Pagado", t.paid, modifier = Modifier.weight(1f))
                        }
                    }
                    Card(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                        Row(Modifier.padding(14.dp).fillMaxWidth()) {
                            MoneyTotal("Total del período", t.earnings, modifier = Modifier.weight(1f))
                            CountTotal("Entregados", t.delivered, modifier = Modifier.weight(1f))
                        }
                    }
                    Text("Por día", style = MaterialTheme.typography.titleMedium)
                    LazyColumn(Modifier.fillMaxWidth()) {
                        // Rows are keyed by date, so each date must appear at most once in days; a
                        // repeated key makes LazyColumn throw.
                        items(data.days, key = { it.date }) { d ->
                            ListItem(
                                headlineContent = { Text(d.date) },
                                supportingContent = { Text("Entregados ${d.delivered}") },
                                trailingContent = { Text(formatMoney(d.earnings.amount, d.earnings.currency), style = MaterialTheme.typography.bodyMedium) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * A null money shows a dash instead of a formatted amount, so a missing total still fills its half
 * of the card.
 */
@Composable
private fun MoneyTotal(label: String, money: SummaryEarnings?, modifier: Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(label, maxLines = 1, style = MaterialTheme.typography.labelMedium)
        Text(money?.let { formatMoney(it.amount, it.currency) } ?: "—", maxLines = 1, style = MaterialTheme.typography.titleMedium)
    }
}

/**
 * Shows the count as plain digits with no grouping or unit, so 12 deliveries reads "12".
 */
@Composable
private fun CountTotal(label: String, count: Int, modifier: Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(label, maxLines = 1, style = MaterialTheme.typography.labelMedium)
        Text(count.toString(), maxLines = 1, style = MaterialTheme.typography.titleMedium)
    }
}
