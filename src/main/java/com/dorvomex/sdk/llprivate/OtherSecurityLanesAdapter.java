package com.dorvomex.sdk.llprivate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvomex.sdk.R;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Map;

public final class OtherSecurityLanesAdapter extends LLFaultTolerantRecyclerViewAdapter<OtherSecurityLanesAdapter.OtherSecurityLaneViewHolder, POI> {
    private boolean debug;
    private final POIOtherSecurityLanesViewController poiOtherSecurityLanesViewController;

    public final class OtherSecurityLaneViewHolder extends RecyclerView.ViewHolder {
        private POI otherSecurityPOI;
        private ImageView otherSecurityImage;
        private TextView otherSecurityText;

        public OtherSecurityLaneViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "otherSecurityLaneView");
            View imageView = this.itemView.findViewById(R.id.llPOIOtherSecurityLaneImageView);
            Intrinsics.checkNotNullExpressionValue(imageView, "itemView.findViewById(R.id.llPOIOtherSecurityLaneImageView)");
            this.otherSecurityImage = (ImageView) imageView;
            View textView = this.itemView.findViewById(R.id.llPOIOtherSecurityLaneTextView);
            Intrinsics.checkNotNullExpressionValue(textView, "itemView.findViewById(R.id.llPOIOtherSecurityLaneTextView)");
            this.otherSecurityText = (TextView) textView;
        }

        public final void onBind(POI poi) {
            Intrinsics.checkNotNullParameter(poi, "otherSecurityLane");
            Map.Entry<QueueType, QueueSubtype> queueSubtypeForQueueType = poi.getQueueSubtypeForQueueType();
            Intrinsics.checkNotNull(queueSubtypeForQueueType);
            QueueSubtype queueSubtype = (QueueSubtype)queueSubtypeForQueueType.getValue();
            this.otherSecurityPOI = poi;
            Integer drawableIdIfAvailable = QueueSubtype.Companion.getDrawableIdIfAvailable(queueSubtype);
            if (drawableIdIfAvailable != null) {
                this.otherSecurityText.setVisibility(View.GONE);
                this.otherSecurityImage.setVisibility(View.VISIBLE);
                this.otherSecurityImage.setImageResource(drawableIdIfAvailable);
                LLUIThemeLogicKt.applyLLUIThemeToImageViewBackground(OtherSecurityLanesAdapter.this.poiOtherSecurityLanesViewController.getLlUITheme().getGlobalBackground(), this.otherSecurityImage);
            } else {
                this.otherSecurityText.setVisibility(View.VISIBLE);
                this.otherSecurityImage.setVisibility(View.GONE);
                this.otherSecurityText.setText((CharSequence)queueSubtype.getDisplayText());
            }
        }
    }

    public OtherSecurityLanesAdapter(POIOtherSecurityLanesViewController poiOtherSecurityLanesViewController) {
        super();
        Intrinsics.checkNotNullParameter(poiOtherSecurityLanesViewController, "poiOtherSecurityLanesViewController");
        this.poiOtherSecurityLanesViewController = poiOtherSecurityLanesViewController;
    }

    public final boolean getDebug() {
        return this.debug;
    }

    @Override
    public int llFaultTolerantGetItemCount() {
        return this.debug ? 10 : this.getDataItems().size();
    }

    @Override
    public void llFaultTolerantOnBindViewHolder(OtherSecurityLaneViewHolder otherSecurityLaneViewHolder, int position) {
        Intrinsics.checkNotNullParameter(otherSecurityLaneViewHolder, "holder");
        POI poi = (POI)this.getDataItems().get(this.debug ? 0 : position);
        Intrinsics.checkNotNullExpressionValue((Object)poi, "dataItems[if (debug) 0 else position]");
        otherSecurityLaneViewHolder.itemView.setOnClickListener((View.OnClickListener)new LLFaultTolerantClickListener(new OnPoiClickAction(poi)));
        otherSecurityLaneViewHolder.onBind(poi);
    }

    @Override
    public OtherSecurityLaneViewHolder llFaultTolerantOnCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View otherSecurityLaneView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ll_poi_view_other_security_lanes_item, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue((Object)otherSecurityLaneView, "otherSecurityLaneView");
        return new OtherSecurityLaneViewHolder(otherSecurityLaneView);
    }

    @Metadata(d1 = "\0\u000e\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\u0003\u001a\u00020\u00022\b\u0010\u0001\u001a\u0004\u0018\u00010\0H\n\u00a2\u0006\u0004\b\u0003\u0010\u0004", d2 = {"Landroid/view/View;", "it", "Ld/w;", "<anonymous>", "(Landroid/view/View;)V"}, mv = {1, 5, 1})
    final class OnPoiClickAction
    extends Lambda
    implements Function1 {
        public final POI otherSecurityPOI;

        public OnPoiClickAction(POI poi) {
            super(1);
            this.otherSecurityPOI = poi;
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            OtherSecurityLanesAdapter.this.poiOtherSecurityLanesViewController.handleSelectDifferentPOI(this.otherSecurityPOI);
        }
    }

}
