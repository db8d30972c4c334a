/*
 * Shows a three-card guide in a vertical RecyclerView with two buttons. One logs and tracks a
 * download click, shows GuidePopup, calls PackageUtils.checkPackage for com.zenralix.parallel.intl
 * and closes; the other logs a back click and closes. GuideAdapter uses the position as the view
 * type to pick each card's layout and fills it from guideImages and string resources.
 * SpaceItemDecoration puts a gap under every card except the last.
 */
package com.zenralix.theme.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.glotus.fbook.theme.R;
import com.zenralix.theme.ui.base.LBEActivity;

import ads.placement.EventReporter;
import ads.placement.GuidePopup;
import ads.placement.MarketHelper;
import ads.placement.PackageUtils;

public class ActivateGuideActivity extends LBEActivity implements View.OnClickListener {

    /**
     * One image per guide card. Its length sets the item count and bounds onBindViewHolder, so a
     * new card needs an entry here and a case in the adapter.
     */
    private int[] guideImages = new int[]{
            R.drawable.activate_guide_01,
            R.drawable.activate_guide_02,
            R.drawable.activate_guide_03
    };
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activate_layout);
        initToolbar((Toolbar) findViewById(R.id.tool_bar));
        recyclerView = (RecyclerView) findViewById(R.id.rv_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The gap is the guide_item_space dimension in pixels, and SpaceItemDecoration raises it
        // to at least 1.
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelSize(R.dimen.guide_item_space)));
        recyclerView.setAdapter(new GuideAdapter());
        findViewById(R.id.btn_get_it).setOnClickListener(this);
        findViewById(R.id.iv_arrow_left).setOnClickListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_it:
                EventReporter.logEventType("click_activate_guide_download_button");
                // Tracks the same install event as the parallel-required dialog in DialogActivity,
                // then shows the popup.
                String trackEvent = getString(R.string.appsflyer_track_parallel_install);
                MarketHelper.trackEvent(this, trackEvent);
                GuidePopup.by(getApplicationContext()).show();
                PackageUtils.checkPackage("com.zenralix.parallel.intl");
                finish();
                break;
            case R.id.iv_arrow_left:
                EventReporter.logEventType("click_activate_guide_back_button");
                finish();
                break;
        }
    }

    final class GuideAdapter extends RecyclerView.Adapter {

        public GuideAdapter() {
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view type equals the position (see getItemViewType), so card 0 gets the parallel
            // layout, card 1 the apps layout, and card 2 or any later position the clone-apps
            // layout.
            switch (viewType) {
                case 0:
                    return new GuideViewHolder(getLayoutInflater().inflate(R.layout.activate_guide_item_parallel_layout, parent, false));
                case 1:
                    return new GuideViewHolder(getLayoutInflater().inflate(R.layout.activate_guide_item_apps_layout, parent, false));
                case 2:
                default:
                    return new GuideViewHolder(getLayoutInflater().inflate(R.layout.activate_guide_item_clone_apps_layout, parent, false));
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GuideViewHolder) {
                // A position without an image is left as inflated.
                if (position >= guideImages.length) {
                    return;
                }
                GuideViewHolder guideViewHolder = (GuideViewHolder) holder;
                switch (getItemViewType(position)) {
                    case 0:
                        guideViewHolder.image.setImageResource(guideImages[position]);
                        guideViewHolder.title.setVisibility(View.GONE);
                        guideViewHolder.subTitle.setText(R.string.best_theme);
                        // The color int is passed as a format argument to fancied_by_users, and
                        // the result is rendered with Html.fromHtml.
                        guideViewHolder.tips.setText(Html.fromHtml(getString(R.string.fancied_by_users, getResources().getColor(R.color.guide_sub_title_black))));
                        break;
                    case 1:
                        guideViewHolder.image.setImageResource(guideImages[position]);
                        guideViewHolder.title.setText(R.string.personalization);
                        guideViewHolder.subTitle.setText(R.string.stunning_theme);
                        guideViewHolder.tips.setText(R.string.support_theme_apps);
                        break;
                    default:
                        guideViewHolder.image.setImageResource(guideImages[position]);
                        guideViewHolder.title.setText(R.string.app_clone);
                        guideViewHolder.subTitle.setText(R.string.run_two_accounts);
                        // The clone card has no tips line, while card 0 hides its title instead.
                        guideViewHolder.tips.setVisibility(View.GONE);
                        break;
                }
            }
        }

        @Override
        public final int getItemCount() {
            return guideImages.length;
        }

        @Override
        public final int getItemViewType(int position) {
            // Each position is its own type, so RecyclerView never reuses one card's holder for
            // another card.
            return position;
        }
    }

    /**
     * Holds the four views used by the card layouts. findViewById returns null for any id a layout
     * lacks.
     */
    static final class GuideViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView subTitle;
        TextView tips;

        public GuideViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.iv_bg);
            title = (TextView) v.findViewById(R.id.tv_title);
            subTitle = (TextView) v.findViewById(R.id.tv_sub_title);
            tips = (TextView) v.findViewById(R.id.tv_tips);
        }
    }

    final class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing = 1;

        public SpaceItemDecoration(int space) {
            // A zero or negative dimension still gives a 1-pixel gap: Math.max(1, 0) = 1.
            spacing = Math.max(1, space);
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // With three cards, positions 0 and 1 get the bottom gap, and position 2, the last,
            // gets none.
            if (parent.getChildAdapterPosition(view) != (state.getItemCount() - 1)) {
                outRect.bottom = spacing;
            }
        }
    }
}
