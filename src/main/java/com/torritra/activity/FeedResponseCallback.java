/*
 * Handles the result of one contest_by_id page request and writes it into the owning
 * ContestFeedPostActivity's package-visible fields and views. On success it clears feeds for page
 * 0 and applies the contest info: header image, caption, time status, document link and entry
 * rules. It then appends the entries, builds or refreshes the adapter, updates paging and
 * schedules the pending posts and possibly the winner animation. On error it only ends the loading
 * indicators and sets the empty state. Each instance is bound to the page number it was created
 * for, which decides clearing, pagination and the animation.
 */
package com.torritra.activity;

import android.os.Handler;
import android.text.Html;
import android.view.View;

import com.torritra.agenda.FeedAdapter2;
import com.torritra.api.ApiCallback;
import com.torritra.api.ApiClient;
import com.torritra.application.ImageDisplayer;
import com.torritra.helper.ActivityLogHelper;
import com.torritra.helper.Utility;
import com.torritra.preview.R;
import com.torritra.reponsemodels.ContestInfo;
import com.torritra.reponsemodels.Data;
import com.torritra.reponsemodels.MainResponse;

// Handles the response of the contest feed request
class FeedResponseCallback implements ApiCallback {

    /**
     * Every read and write goes through this reference to the activity's package-private fields,
     * so the activity's field names and this class must change together.
     */
    final ContestFeedPostActivity owner;
    final int page;

    /**
     * The page is fixed when loadFeeds creates the callback, so a reply is handled as the page it
     * was requested for.
     */
    FeedResponseCallback(ContestFeedPostActivity owner, int page) {
        this.owner = owner;
        this.page = page;
    }

    /**
     * The loading indicators end first, whatever the status. For page 0, feeds is cleared before
     * the status check, so a page 0 reply with a non-200 status leaves the list empty.
     */
    @Override
    public void onSuccess(MainResponse mainResponse) {
        owner.progressBar.setVisibility(View.GONE);
        owner.feedRecycler.setVisibility(View.VISIBLE);


        if (page == 0 && owner.feeds != null) {
            owner.feeds.clear();
        }

        if (owner.feedAdapter != null) {
            if (owner.feedAdapter.isLoadingShown)
                owner.feedAdapter.hideLoading();
        }

        owner.swipeRefresh.setRefreshing(false);
        if (mainResponse != null) {
            if (mainResponse.getStatus() == 200) {

                //Got response
                if (mainResponse.getData() != null) {
                    System.out.println("Something with forgot pwd response - " + mainResponse.getStatus());
                    Data data = mainResponse.getData();
                    if (data != null) {
                        if (data.getContestInfo() != null) {
                            ContestInfo contestInfo = data.getContestInfo();
                            String backgroundImage = "";
                            // The header image is shown only when the contest has content; width
                            // and height default to 0 when absent and are passed to
                            // getScaledHeight to size the image view.
                            if (contestInfo.getContent() != null && !contestInfo.getContent().isEmpty()) {
                                int width = 0;
                                int height = 0;
                                if (contestInfo.getWidth() != null && !contestInfo.getWidth().isEmpty()) {
                                    width = Integer.parseInt(contestInfo.getWidth());
                                }
                                if (contestInfo.getHeight() != null && !contestInfo.getHeight().isEmpty()) {
                                    height = Integer.parseInt(contestInfo.getHeight());
                                }
                                owner.photoCardImage.getLayoutParams().height = owner.generalHelper.getScaledHeight(owner.activity, height, width);

                                owner.photoCardLayout.setVisibility(View.VISIBLE);
                                backgroundImage = contestInfo.getContent();
                                // The image URL is built from parts. Content "a.jpg" for event "7"
                                // gives BASE_URL + "contest/7/a.jpg".
                                backgroundImage = ApiClient.BASE_URL + "contest/" + owner.generalHelper.getPreference(Utility.EVENT_ID) + "/" + backgroundImage;
                                ImageDisplayer imageDisplayer = new ImageDisplayer(owner.photoCardImage, owner.photoProgressBar);
                                imageDisplayer.display(backgroundImage, owner.requestOptions, owner.activity, owner.context);
                            } else {
                                owner.photoCardLayout.setVisibility(View.GONE);
                            }

                            String captionMessage = "";
                            if (contestInfo.getCaption() != null && !contestInfo.getCaption().isEmpty()) {
                                captionMessage = contestInfo.getCaption();
                                // The caption goes through toHtml and then Html.fromHtml. The
                                // runnable posted to the caption view and the click listener on
                                // the expand text both receive this callback.
                                owner.captionText.setText(Html.fromHtml(owner.generalHelper.toHtml(captionMessage)));
                                owner.captionText.setVisibility(View.VISIBLE);
                                owner.captionText.post(new CaptionPostRunnable(this));
                                owner.expandText.setOnClickListener(new ExpandClickListener(this));
                            } else {
                                owner.captionText.setVisibility(View.GONE);
                                owner.expandText.setVisibility(View.GONE);
                            }

                            // The header area hides only when both image and caption are empty;
                            // other methods use its visibility to decide whether the empty message
                            // appears.
                            if (backgroundImage.isEmpty() && captionMessage.isEmpty()) {
                                owner.contestImageTextLayout.setVisibility(View.GONE);
                            } else {
                                owner.contestImageTextLayout.setVisibility(View.VISIBLE);
                            }

                            // Repeats onCreate's status derivation with the server's times, which
                            // replace those from the Intent. The toolbar subtitle is set directly
                            // because initViews has already run.
                            if (contestInfo.getStartMili() != null && !contestInfo.getStartMili().isEmpty()) {
                                owner.startMilli = contestInfo.getStartMili();
                                boolean starts = owner.generalHelper.isInFuture(Long.parseLong(owner.startMilli));
                                if (starts) {
                                    owner.contestStatus = "UPCOMING";
                                    owner.subTitle = owner.getResources().getString(R.string.starts_at) + " " + owner.generalHelper.formatMillis(owner.startMilli, owner.generalHelper.getPreference(Utility.DATE_FORMAT));

                                    owner.toolbarSubTitle.setText(owner.subTitle);
                                }
                            }

                            // A passed end time is checked last, so ENDED wins over ONGOING.
                            // Status is decided here before the participate rules below read it.
                            if (contestInfo.getEndMili() != null && !contestInfo.getEndMili().isEmpty()) {
                                owner.endMilli = contestInfo.getEndMili();
                                if (!owner.startMilli.isEmpty() && !owner.endMilli.isEmpty()) {
                                    boolean started = owner.generalHelper.isOngoing(Long.parseLong(owner.startMilli), Long.parseLong(owner.endMilli));

                                    if (started) {
                                        owner.contestStatus = "ONGOING";
                                        owner.subTitle = owner.generalHelper.getTimeLeftText(owner, Long.valueOf(owner.endMilli.trim()), true);

                                        owner.toolbarSubTitle.setText(owner.subTitle);
                                    }
                                }

                                if (!owner.endMilli.isEmpty()) {
                                    boolean ended = owner.generalHelper.hasTimePassed(Long.parseLong(owner.endMilli));
                                    if (ended) {
                                        owner.contestStatus = "ENDED";
                                        owner.subTitle = owner.getResources().getString(R.string.ended_on) + " " + owner.generalHelper.formatMillis(owner.endMilli, owner.generalHelper.getPreference(Utility.DATE_FORMAT));

                                        owner.toolbarSubTitle.setText(owner.subTitle);
                                    }
                                }
                            }

                            // A documentation file makes the document menu item available;
                            // custom_web_link is parsed as the integer documentType.
                            // invalidateOptionsMenu reruns onPrepareOptionsMenu, which reads
                            // hasDocument.
                            if (contestInfo.getDocumentationFile() != null && !contestInfo.getDocumentationFile().isEmpty()) {
                                owner.documentUrl = data.getContestInfo().getDocumentationFile();
                                if (owner.documentMenuItem != null) {
                                    owner.documentMenuItem.setVisible(true);
                                }
                                owner.hasDocument = true;
                                owner.invalidateOptionsMenu();

                                if (contestInfo.getCustom_web_link() != null && !contestInfo.getCustom_web_link().isEmpty()) {
                                    owner.documentType = Integer.parseInt(contestInfo.getCustom_web_link());
                                }
                            } else {
                                owner.documentType = -1;
                                owner.documentUrl = "";
                                if (owner.documentMenuItem != null) {
                                    owner.documentMenuItem.setVisible(false);
                                }
                                owner.hasDocument = false;
                                owner.invalidateOptionsMenu();
                            }

                            // Participate rules. Single entry with the user already posted ("YES")
                            // always hides the button. Single entry not yet posted ("NO") shows it
                            // only while ONGOING. Any other value, including 0 with a missing
                            // isPosted, counts as multiple entries and shows it only while
                            // ONGOING. A missing rule hides it.
                            if (contestInfo.getIsMultipleEntries() != null) {
                                if (contestInfo.getIsMultipleEntries() == 0 && contestInfo.getIsPosted() != null && contestInfo.getIsPosted().equalsIgnoreCase("YES")) {
                                    owner.participateHidden = true;
                                    owner.multipleEntriesAllowed = false;
                                    owner.participateLayout.setVisibility(View.GONE);
                                } else if (contestInfo.getIsMultipleEntries() == 0 && contestInfo.getIsPosted() != null && contestInfo.getIsPosted().equalsIgnoreCase("NO")) {
                                    owner.multipleEntriesAllowed = false;
                                    if (owner.contestStatus.equalsIgnoreCase("ONGOING")) {
                                        owner.participateHidden = false;
                                        owner.participateLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        owner.participateHidden = true;
                                        owner.participateLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    owner.multipleEntriesAllowed = true;
                                    if (owner.contestStatus.equalsIgnoreCase("ONGOING")) {
                                        owner.participateHidden = false;
                                        owner.participateLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        owner.participateHidden = true;
                                        owner.participateLayout.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                owner.participateHidden = true;
                                owner.participateLayout.setVisibility(View.GONE);
                            }

                            // Missing character limits become "0" rather than keeping a value from
                            // an earlier response.
                            if (contestInfo.getMaxChar() != null && !contestInfo.getMaxChar().isEmpty()) {
                                owner.maxChar = contestInfo.getMaxChar();
                            } else {
                                owner.maxChar = "0";
                            }

                            if (contestInfo.getMinChar() != null && !contestInfo.getMinChar().isEmpty()) {
                                owner.minChar = contestInfo.getMinChar();
                            } else {
                                owner.minChar = "0";
                            }

                            // Attachment, comment, type and duration values keep their previous or
                            // default values when the response omits them.
                            if (contestInfo.getIsAttachmentMandatory() != null) {
                                owner.attachmentMandatory = contestInfo.getIsAttachmentMandatory();
                            }
                            if (contestInfo.getIsAttendeeCanComment() != null) {
                                owner.attendeeCanComment = contestInfo.getIsAttendeeCanComment();
                            }

                            if (contestInfo.getAttachmentType() != null && !contestInfo.getAttachmentType().isEmpty()) {
                                owner.attachmentType = contestInfo.getAttachmentType();
                            }

                            if (contestInfo.getVideoDuration() != null && !contestInfo.getVideoDuration().isEmpty()) {
                                owner.videoDuration = contestInfo.getVideoDuration();
                            }
                        }

                        // New entries are appended to the shared list. The adapter is built once,
                        // after that only notified. isLoading is reset only when a page actually
                        // brought entries.
                        if (data.getFeeds() != null && data.getFeeds().size() > 0) {
                            owner.feeds.addAll(data.getFeeds());
                            if (owner.feedAdapter == null) {
                                owner.feedAdapter = new FeedAdapter2(
                                        owner.feeds,
                                        owner.activity,
                                        owner.context,
                                        owner.attendeeCanComment,
                                        owner.feedRecycler,
                                        owner.layoutManager,
                                        "EntryContest",
                                        owner.contestStatus,
                                        owner.endMilli,
                                        owner.contestId);

                                owner.feedRecycler.setAdapter(owner.feedAdapter);
                            } else {
                                owner.feedAdapter.notifyDataSetChanged();
                            }
                            owner.isLoading = false;
                        }

                        // Pending posts are added 500 ms later through PendingPostsRunnable, which
                        // acts only for page 0 while the contest has not ended.
                        new Handler().postDelayed(new PendingPostsRunnable(this), 500);

                        // Page 0 resets totalPages, so a reply without a total leaves 0, which
                        // marks the next check as the last page.
                        if (page == 0) {
                            owner.totalPages = 0;
                        }

                        owner.invalidateOptionsMenu();

                        if (data.getTotalPages() != null) {
                            owner.totalPages = data.getTotalPages();
                        }

                        // With the participate button hidden, pagination is set to (1, 0) instead
                        // of the real page and total.
                        if (owner.feedAdapter != null) {
                            if (owner.participateLayout.getVisibility() == View.GONE)
                                owner.feedAdapter.setPagination(1, 0);
                            else owner.feedAdapter.setPagination(page, owner.totalPages);
                        }


                        // For example, with totalPages 3: after page 0 currentPage becomes 1,
                        // after page 1 it becomes 2, and on page 2 the check 3 - 1 == 2 marks the
                        // last page. A total of 0 stops at once, and -1 never stops by this rule.
                        if (owner.totalPages == 0 || (owner.totalPages != -1 && owner.totalPages - 1 == owner.currentPage)) {
                            owner.isLastPage = true;
                        } else {
                            owner.isLastPage = false;
                            owner.currentPage++;
                        }
                    }
                }


            } else {
                // A non-200 reply skips all data handling and shows the server's status and
                // message through showApiError.
                owner.generalHelper.showApiError(owner.activity, owner.context, "" + mainResponse.getStatus(), "" + mainResponse.getMessage());
            }

            // The empty-state rule matches onFeedAction: the empty message appears only when the
            // header area is hidden too.
            if (owner.feeds == null || owner.feeds.size() == 0) {
                owner.feedRecycler.setVisibility(View.GONE);
                if (owner.contestImageTextLayout.getVisibility() == View.GONE)
                    owner.noSearchResultLayout.setVisibility(View.VISIBLE);
                else
                    owner.noSearchResultLayout.setVisibility(View.GONE);
            } else {
                owner.feedRecycler.setVisibility(View.VISIBLE);
                owner.noSearchResultLayout.setVisibility(View.GONE);

                ActivityLogHelper activityLogHelper = ActivityLogHelper.getInstance(owner.context);
                // ActivityLogHelper keeps a persistent "WINNER_ANIMATION" entry per contest, so
                // the automatic animation plays only once.
                boolean winnerSeen = activityLogHelper.hasEntry("WINNER_ANIMATION", owner.contestId, "CONTEST_ENTRY");

                boolean hasWinner = false;
                if (mainResponse.getData() != null && mainResponse.getData().getContestInfo() != null) {
                    if (mainResponse.getData().getContestInfo().getIsWinnerDeclared() != null && mainResponse.getData().getContestInfo().getIsWinnerDeclared().equalsIgnoreCase("1")) {
                        hasWinner = true;
                    }
                }

                // Plays only on page 0. It plays either when the Intent asked for it ("YES"), or
                // automatically when it has not played in this instance, is not logged, the
                // contest has ended and a winner is declared ("1").
                if (page == 0 && (owner.showWinnerAnimation.equalsIgnoreCase("YES") || (!owner.winnerAnimationShown && !winnerSeen && owner.contestStatus.equalsIgnoreCase("ENDED") && hasWinner))) {
                    if (owner.showWinnerAnimation.equalsIgnoreCase("YES")) {
                        owner.winnerAnimationShown = true;
                        owner.showWinnerAnimation = "NO";
                    }
                    // Only the automatic case is logged; the Intent-forced case has already set
                    // winnerAnimationShown and so skips the log.
                    if (!owner.winnerAnimationShown) {
                        activityLogHelper.addEntry("WINNER_ANIMATION", owner.contestId, "CONTEST_ENTRY");
                    }
                    // Resetting the Intent flag stops later page 0 reloads, such as refresh or
                    // sort, from forcing the animation again.
                    owner.showWinnerAnimation = "NO";
                    new Handler().postDelayed(new WinnerAnimationRunnable(this), 500);
                }
            }
        }
    }

    /**
     * Failures end the spinner, refresh and footer indicators and keep any entries already shown;
     * paging state is left as it was.
     */
    @Override
    public void onError(String message) {
        owner.progressBar.setVisibility(View.GONE);
        owner.swipeRefresh.setRefreshing(false);
        if (owner.feedAdapter != null) {
            if (owner.feedAdapter.isLoadingShown)
                owner.feedAdapter.hideLoading();
        }

        if (owner.feeds == null || owner.feeds.size() == 0) {
            owner.feedRecycler.setVisibility(View.GONE);
            owner.noSearchResultLayout.setVisibility(View.VISIBLE);
        } else {
            owner.feedRecycler.setVisibility(View.VISIBLE);
            owner.noSearchResultLayout.setVisibility(View.GONE);
        }
    }

}
