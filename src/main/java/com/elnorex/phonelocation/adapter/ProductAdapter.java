/*
 * Presents products as a single-choice list with name, description, struck-through old price,
 * current price and a feature summary. The checked state lives on each ProductVO, not in the
 * adapter. A row click clears every product's flag, marks the tapped one, records it as
 * selectedProduct and redraws all rows. Binding then paints the radio button and background from
 * that flag, and callers read the choice back through getSelectedProduct.
 */
package com.elnorex.phonelocation.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.net.net.Linq;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<ProductVO> products;

    /**
     * Product last tapped or last passed to setSelectedProduct; setProducts does not reset it when
     * the list is replaced.
     */
    private ProductVO selectedProduct;

    public ProductAdapter(Context context) {
        this.context = context;
    }

    public ProductVO getSelectedProduct() {
        return selectedProduct;
    }

    @Override
    public int getItemCount() {
        return products == null ? 0 : products.size();
    }

    /**
     * Stores the reference only; it changes no product's checked flag and redraws nothing, so rows
     * keep showing whatever flags the products already carry.
     */
    public ProductAdapter setSelectedProduct(ProductVO selectedProduct) {
        this.selectedProduct = selectedProduct;
        return this;
    }

    public ProductAdapter setProducts(List<ProductVO> products) {
        this.products = products;

        notifyDataSetChanged();

        return this;
    }

    /**
     * Flags live on the product objects, so this must run over the whole list before a new item is
     * marked, or two rows would show as checked.
     */
    private void clearChecked() {
        if (products == null) {
            return;
        }

        for (ProductVO p : products) {
            p.setChecked(false);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;

        ProductVO productVO = products.get(position);

        viewHolder.nameView.setText(productVO.getName());
        viewHolder.descView.setText(productVO.getDescription());

        viewHolder.oldPriceView.setText(String.valueOf(productVO.getOldPrice()));

        // OR-ing in the strike-through flag keeps the view's other paint flags, and repeating it
        // on a recycled holder changes nothing.
        viewHolder.oldPriceView.setPaintFlags(viewHolder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        viewHolder.currentPriceView.setText(String.valueOf(productVO.getPrice()));

        viewHolder.featuresView.setText(buildFeatureText(productVO));

        // Runs after all texts are set, because visibility is decided from the text each view now
        // holds.
        hideIfEmpty(viewHolder.descView);
        hideIfEmpty(viewHolder.featuresView);
        hideIfEmpty(viewHolder.oldPriceView);

        viewHolder.radioButton.setChecked(productVO.isChecked());
        viewHolder.wrapper.setBackground(productVO.isChecked() ? ContextCompat.getDrawable(context, R.drawable.bg_common_product_item_checked) : ContextCompat.getDrawable(context, R.drawable.bg_common_product_item));
    }

    /**
     * Builds one line per product feature and joins the lines with newlines. Each line starts with
     * a check mark and the feature's description, then adds the amount text when the amount is
     * limited and the expiry length plus unit when time is limited; a feature with neither limit
     * gets a permanent-validity suffix instead. For example, a feature limited only in time with
     * length 30 reads: description, expiry label, 30, unit description.
     */
    private String buildFeatureText(ProductVO productVO) {

        return Linq.of(productVO.getProductFeatures()).map(input -> {

            StringBuilder builder = new StringBuilder();

            builder.append("✔ " + input.getFeature().getDesc());

            if (input.isLimitAmount()) {
                builder.append(", " + input.getAmountDesc());
            }

            if (input.isLimitExpireTime()) {
                builder.append("，有效期" + input.getExpireLength() + input.getExpireUnit().getDesc());
            }

            if (!input.isLimitAmount() && !input.isLimitExpireTime()) {
                builder.append("，永久有效！");
            }

            return builder.toString();
        }).join("\n");
    }

    private void hideIfEmpty(TextView view) {
        // Whitespace-only text counts as empty; the else branch is needed because holders are
        // recycled and an earlier bind may have hidden this view.
        if (view.getText().toString().trim().length() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_common_product, parent, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private RadioButton radioButton;

        private TextView descView;

        private TextView featuresView;

        private LinearLayout wrapper;

        private TextView nameView;

        private TextView oldPriceView;

        private TextView currentPriceView;

        public ViewHolder(View itemView) {
            super(itemView);

            wrapper = itemView.findViewById(R.id.ll_product_wrapper);
            radioButton = itemView.findViewById(R.id.rb_product_item);
            descView = itemView.findViewById(R.id.tv_product_desc);
            featuresView = itemView.findViewById(R.id.tv_product_features);
            nameView = itemView.findViewById(R.id.tv_product_name);
            oldPriceView = itemView.findViewById(R.id.tv_old_price);
            currentPriceView = itemView.findViewById(R.id.tv_current_price);

            // Attaches the holder as click handler only when the inflated row has none already.
            if (!itemView.hasOnClickListeners()) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            clearChecked();
            selectedProduct = products.get(getAdapterPosition());
            selectedProduct.setChecked(true);
            notifyDataSetChanged();
        }
    }
}
