/*
 * Adds one entry per pending approval to a lazy list. Each entry is an ApprovalCard whose approve
 * and deny callbacks pass that approval's id to the view model, followed by a fixed gap.
 */
package com.sollaren.androidremotecontrolmcp.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import coil3.ImageLoader

import com.sollaren.androidremotecontrolmcp.mcp.oauth.PendingApproval
import com.sollaren.androidremotecontrolmcp.ui.viewmodels.ApprovalViewModel

// Each pending approval is shown as a card followed by a spacer.
internal fun LazyListScope.approvalScreenItems(
    approvals: List<PendingApproval>,
    imageLoader: ImageLoader,
    viewModel: ApprovalViewModel,
) {
    // No key is passed, so items are identified by position only; an empty list adds nothing.
    items(approvals) { approval ->
        ApprovalCard(
            approval,
            imageLoader,
            { viewModel.approve(approval.id) },
            { viewModel.deny(approval.id) },
        )
        // The spacer follows every card, including the last, so the list ends with a 16 dp gap.
        Spacer(Modifier.height(16.dp))
    }
}
