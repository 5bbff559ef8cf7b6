package com.cydelix.tangmeeting;

// SKELETON
public interface OnRecyclerViewItemClickListener {
}
