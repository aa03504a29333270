package com.dorvomex.sdk.llprivate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvomex.sdk.R;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class POIInformationViewController extends POIContentItemViewController {
    private final LLViewModel llViewModel;
    private final POIInformationHoursViewController poiInformationHoursViewController;

    @Metadata(d1 = {"\0\u000e\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\u0003\u001a\u00020\u00022\b\u0010\u0001\u001a\u0004\u0018\u00010\0H\n\u00a2\u0006\u0004\b\u0003\u0010\u0004"}, d2 = {"Landroid/view/View;", "it", "Ld/w;", "<anonymous>", "(Landroid/view/View;)V"}, mv = {1, 5, 1})
    final class PhoneClickHandler extends Lambda implements Function1 {
        public final POI poi;

        public PhoneClickHandler(POI poi) {
            super(1);
            this.poi = poi;
        }

        @Override
        public Object invoke(Object obj) {
            invoke((View) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            llViewModel.dispatchAction(new LLAction.TapExternalActionPhoneStart(poi.getPhone()));
        }
    }

    @Metadata(d1 = {"\0\u000e\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\u0003\u001a\u00020\u00022\b\u0010\u0001\u001a\u0004\u0018\u00010\0H\n\u00a2\u0006\u0004\b\u0003\u0010\u0004"}, d2 = {"Landroid/view/View;", "it", "Ld/w;", "<anonymous>", "(Landroid/view/View;)V"}, mv = {1, 5, 1})
    final class WebSiteClickHandler extends Lambda implements Function1 {
        public final String website;

        public WebSiteClickHandler(String website) {
            super(1);
            this.website = website;
        }

        @Override
        public Object invoke(Object obj) {
            invoke((View) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            llViewModel.dispatchAction(new LLAction.TapExternalActionWebSiteStart(website));
        }
    }

    public POIInformationViewController(View parentView, ViewGroup poiContentItemViewGroup, LLViewModel llViewModel) {
        super(parentView, poiContentItemViewGroup);
        this.llViewModel = llViewModel;
        this.poiInformationHoursViewController = new POIInformationHoursViewController(poiContentItemViewGroup);
    }

    @Override
    public boolean shouldShow(Venue venue, POI poi) {
        Intrinsics.checkNotNullParameter(venue, "venue");
        Intrinsics.checkNotNullParameter(poi, "poi");
        String phone = poi.getPhone();
        boolean isPhoneNumberEmpty = phone == null || StringsKt.isBlank(phone);
        if (!isPhoneNumberEmpty) {
            return true;
        }
        String website = poi.website();
        boolean isWebSiteEmpty = website == null || StringsKt.isBlank(website);
        if (!isWebSiteEmpty) {
            return true;
        }
        if (Intrinsics.areEqual("smartcampus", venue.getCategory())) {
            String meetingRoomCapacity = poi.getMeetingRoomCapacity();
            boolean hasMeetingRoomCapacity = meetingRoomCapacity != null && !StringsKt.isBlank(meetingRoomCapacity);
            if (hasMeetingRoomCapacity) {
                return true;
            }
        }
        boolean hasOperationHours = poi.hasHours();
        return hasOperationHours;
    }

    @Override
    public void depopulateWidgets(LLState llState) {
        Intrinsics.checkNotNullParameter(llState, "llState");
    }

    @Override
    public void populateWidgets(LLState llState) {
        Intrinsics.checkNotNullParameter(llState, "llState");
        Venue venue = llState.getVenue();
        Intrinsics.checkNotNull(venue);
        POI poi = llState.getSelectedPOI();
        Intrinsics.checkNotNull(poi);
        View parentView = getParentView();
        boolean isRoom = Intrinsics.areEqual("smartcampus", venue.getCategory());
        TextView llPOIInformationSectionTitle = parentView.findViewById(R.id.llPOIInformationSectionTitle);
        llPOIInformationSectionTitle.setText(isRoom ? R.string.ll_poi_information_section_room_info_title : R.string.ll_poi_information_section_title);
        ViewGroup llPOIWebSiteContainer = (ViewGroup) getParentView().findViewById(R.id.llPOIWebSiteLayout);
        String website = poi.website();
        if (!(website == null || StringsKt.isBlank(website))) {
            llPOIWebSiteContainer.setVisibility(View.VISIBLE);
            final TextView llPOIWebSite = getParentView().findViewById(R.id.llPOIWebSite);
            llPOIWebSite.setText(R.string.ll_view_website);
            llPOIWebSite.setOnClickListener(new LLFaultTolerantClickListener(new WebSiteClickHandler(website)));
        } else {
            llPOIWebSiteContainer.setVisibility(View.GONE);
        }
        if (poi.getPhone() != null && !StringsKt.isBlank(poi.getPhone())) {
            ViewGroup llPOIPhoneContainer = (ViewGroup) getParentView().findViewById(R.id.llPOIPhoneLayout);
            llPOIPhoneContainer.setVisibility(View.VISIBLE);
            final TextView llPOIPhone = getParentView().findViewById(R.id.llPOIPhone);
            llPOIPhone.setText(poi.getPhone());
            llPOIPhone.setOnClickListener(new LLFaultTolerantClickListener(new PhoneClickHandler(poi)));
        } else {
            ViewGroup llPOIPhoneContainer2 = (ViewGroup) getParentView().findViewById(R.id.llPOIPhoneLayout);
            llPOIPhoneContainer2.setVisibility(View.GONE);
        }
        View meetingRoomView = getParentView().findViewById(R.id.llPOIMeetingRoomCapacityLayout);
        if (!Intrinsics.areEqual("smartcampus", venue.getCategory()) || poi.getMeetingRoomCapacity() == null || StringsKt.isBlank(poi.getMeetingRoomCapacity())) {
            meetingRoomView.setVisibility(View.GONE);
        } else {
            meetingRoomView.setVisibility(View.VISIBLE);
            TextView llPOIMeetingRoomCapacity = (TextView) getParentView().findViewById(R.id.llPOIMeetingRoomCapacity);
            llPOIMeetingRoomCapacity.setText(poi.getMeetingRoomCapacity());
        }
        if (poi.hasHours()) {
            getParentView().findViewById(R.id.llPOIContentHoursLayout).setVisibility(View.VISIBLE);
            this.poiInformationHoursViewController.populateWidgets(venue, poi);
            return;
        }
        getParentView().findViewById(R.id.llPOIContentHoursLayout).setVisibility(View.GONE);
    }

    @Override
    public void applyLLUITheme(LLUITheme llUITheme) {
        Intrinsics.checkNotNullParameter(llUITheme, "llUITheme");
        View llPOIInformationSectionTitleTopDivider = getParentView().findViewById(R.id.llPOIInformationSectionTitleTopDivider);
        TextView llPOIInformationSectionTitle = (TextView) getParentView().findViewById(R.id.llPOIInformationSectionTitle);
        View llPOIWebSiteTopDivider = getParentView().findViewById(R.id.llPOIWebSiteTopDivider);
        TextView llPOIWebSite = (TextView) getParentView().findViewById(R.id.llPOIWebSite);
        View llPOIPhoneTopDivider = getParentView().findViewById(R.id.llPOIPhoneTopDivider);
        TextView llPOIPhone = (TextView) getParentView().findViewById(R.id.llPOIPhone);
        View llPOIMeetingRoomCapacityTopDivider = getParentView().findViewById(R.id.llPOIMeetingRoomCapacityTopDivider);
        TextView llPOIMeetingRoomCapacity = (TextView) getParentView().findViewById(R.id.llPOIMeetingRoomCapacity);
        Intrinsics.checkNotNullExpressionValue(llPOIInformationSectionTitleTopDivider, "llPOIInformationSectionTitleTopDivider");
        LLUIThemeLogicKt.applyLLUIThemeToPOIInformationDivider(llUITheme, llPOIInformationSectionTitleTopDivider);
        Intrinsics.checkNotNullExpressionValue(llPOIInformationSectionTitle, "llPOIInformationSectionTitle");
        LLUIThemeLogicKt.applyLLUIThemeToPOIInformationSectionTitle(llUITheme, llPOIInformationSectionTitle);
        Intrinsics.checkNotNullExpressionValue(llPOIWebSiteTopDivider, "llPOIWebSiteTopDivider");
        Intrinsics.checkNotNullExpressionValue(llPOIWebSite, "llPOIWebSite");
        LLUIThemeLogicKt.applyLLUIThemeToPOIInformationTextView(llUITheme, llPOIWebSiteTopDivider, llPOIWebSite);
        Intrinsics.checkNotNullExpressionValue(llPOIPhoneTopDivider, "llPOIPhoneTopDivider");
        Intrinsics.checkNotNullExpressionValue(llPOIPhone, "llPOIPhone");
        LLUIThemeLogicKt.applyLLUIThemeToPOIInformationTextView(llUITheme, llPOIPhoneTopDivider, llPOIPhone);
        Intrinsics.checkNotNullExpressionValue(llPOIMeetingRoomCapacityTopDivider, "llPOIMeetingRoomCapacityTopDivider");
        Intrinsics.checkNotNullExpressionValue(llPOIMeetingRoomCapacity, "llPOIMeetingRoomCapacity");
        LLUIThemeLogicKt.applyLLUIThemeToPOIInformationTextView(llUITheme, llPOIMeetingRoomCapacityTopDivider, llPOIMeetingRoomCapacity);
        this.poiInformationHoursViewController.applyLLUITheme(llUITheme);
    }
}
