/*
 * Fetches in the background the full school and persona list for the chosen school of the model's
 * client and keeps the last result for the page. A fetch starts when the object is built, when the
 * model reports a new client and when a school id is set; a client change that arrives during a
 * fetch is kept as pending and processed once the running fetch ends, replacing its result. Each
 * fetch picks the first school group, finds the chosen school in it, asks the web service for the
 * school and then its personas, and stores the group id, school and personas as a tuple, or null
 * on any failure. startActionWithPersonasList hands the page the cached tuple, or shows the wait
 * view and waits until the running fetch finishes. The shared state is guarded by a lock on the
 * class object, which finishUpdate notifies when a fetch ends.
 */
package com.dravizo.view.page.onboarding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SimpleSchool;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolGroup;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple3NN;
import com.dravizo.view.page.AbstractPage;

import java.util.List;

//This class handles caching the persona selections of the current school.  When the current school changes, it fetches the list of personas appropriately
//This class is thread safe
public class SchoolPersonasCacher {

    //this variable is not null while we are fetching a new school data only, in that case, this variable stores the new client used to update
    @Nullable
    private Client pendingClientUpdate = null;

    //stores the current school data, is only null if we are currently fetching new data
    @Nullable
    private Tuple3NN<Integer, School, List<SchoolPersona>> currentSchoolData = null;

    /**
     * True from the start of a fetch until finishUpdate runs with no pending client; waiters in
     * startActionWithPersonasList loop on this flag.
     */
    private boolean isFetchingPersonas = false;

    /**
     * School id chosen by the page; read by getSelectedSchool when a group holds more than one
     * school.
     */
    @Nullable
    private Integer selectedSchoolId = null;

    /**
     * Read once at construction, so later sandbox setting changes do not change which school group
     * is used.
     */
    private final boolean usingSandbox;

    @NonNull
    private final OLLController controller;

    @NonNull
    private final AbstractPage parentPage;

    /**
     * Registers for client changes on the parent page's model listeners and starts a first fetch
     * with the model's current client.
     */
    public SchoolPersonasCacher(@NonNull OLLController controller, @NonNull final AbstractPage parentPage) {
        this.controller = controller;
        this.parentPage = parentPage;
        this.usingSandbox = this.controller.getSettingsManager()
                                           .isSandboxMode();

        this.parentPage.addModelListener(new OLLModelAdapter() {
            @Override
            public void clientChanged() {
                SchoolPersonasCacher.this.updateFromClient();
            }
        });
        this.updateFromClient();
    }

    /**
     * Ends a fetch: with no pending client it stores the result, clears the busy flag and wakes
     * waiters; otherwise it drops this result and processes the pending client instead.
     */
    private void finishUpdate(@Nullable Tuple3NN<Integer, School, List<SchoolPersona>> schoolData) {
        Client toProcess;
        synchronized (SchoolPersonasCacher.class) {
            if (this.pendingClientUpdate == null) {
                this.isFetchingPersonas = false;
                this.currentSchoolData = schoolData;
                SchoolPersonasCacher.class.notifyAll();
                return;
            }

            toProcess = this.pendingClientUpdate;
            this.pendingClientUpdate = null;
            // The busy flag stays true, so waiters keep waiting for the fetch of the newer client
            // rather than taking stale data.
            this.currentSchoolData = null;
        }
        // Run outside the lock, since processing only starts web service requests whose callbacks
        // call finishUpdate again.
        this.processWithClientUpdate(toProcess);
    }

    @Nullable
    private SimpleSchool getSelectedSchool(@NonNull List<SimpleSchool> simpleSchools) {
        // Read once into a local so the checks and the loop all use the same value.
        final Integer selectedSchoolId = this.selectedSchoolId;

        if (simpleSchools.isEmpty()) {
            return null;
        }
        if (simpleSchools.size() == 1) {
            return simpleSchools.get(0);
        }
        if (selectedSchoolId == null) {
            return null;
        }

        for (SimpleSchool school : simpleSchools) {
            if (school.id == selectedSchoolId) {
                return school;
            }
        }

        return null;
    }

    /**
     * Resolves the school group and school for this client, then chains two requests, school by id
     * and then that school's personas; every path ends in exactly one finishUpdate call.
     */
    private void processWithClientUpdate(@NonNull Client toProcess) {
        final SchoolGroup selectedSchoolGroup;
        if (this.usingSandbox) {
            selectedSchoolGroup = toProcess.getFirstSandboxSchoolGroup();
        } else {
            selectedSchoolGroup = toProcess.getFirstProdSchoolGroup();
        }
        if (selectedSchoolGroup == null) {
            //there are no school groups, we just finish
            this.finishUpdate(null);
            return;
        }

        // A group with several schools and no chosen id ends here with a null result.
        SimpleSchool selectedSchool = this.getSelectedSchool(selectedSchoolGroup.schools);
        if (selectedSchool == null) {
            //there is no selected school, we just finish
            this.finishUpdate(null);
            return;
        }

        //perform the actual request to fetch all personas of the school
        final SimpleSchool fSchool = selectedSchool;
        final SchoolGroup fGroup = selectedSchoolGroup;
        this.controller.getWebserviceAPISubController()
                       .getSchoolById(selectedSchool.id, new GetRequestCallBack<School>() {
                           @Override
                           protected void requestResult(@Nullable final School school) {
                               if (school == null) {
                                   //server request fail
                                   SchoolPersonasCacher.this.finishUpdate(null);
                                   return;
                               }
                               // The persona request runs only after the school request succeeded,
                               // so the tuple always pairs a loaded School with its personas.
                               SchoolPersonasCacher.this.controller.getWebserviceAPISubController().getAllSchoolPersonas(fSchool.id, new GetRequestCallBack<ResourcesListResource<SchoolPersona>>() {
                                   protected void requestResult(@Nullable ResourcesListResource<SchoolPersona> schoolPersonas) {
                                       if (schoolPersonas == null) {
                                           //server request fail
                                           SchoolPersonasCacher.this.finishUpdate(null);
                                           return;
                                       }

                                       // The tuple holds the group id, not the school id, followed
                                       // by the School and its persona list.
                                       SchoolPersonasCacher.this.finishUpdate(new Tuple3NN<>(fGroup.id, school, schoolPersonas.resourcesList));
                                   }
                               });
                           }
                       });
    }

    private void updateFromClient() {
        this.updateFromClient(this.controller.getModel()
                                             .getSchoolInfo()
                                             .getClient());
    }

    /**
     * Starts a fetch for the given client, or records it as pending when one is running; a null
     * client is ignored.
     */
    private void updateFromClient(@Nullable Client toProcess) {
        if (toProcess == null) {
            return;
        }

        synchronized (SchoolPersonasCacher.class) {
            if (this.isFetchingPersonas) {
                // A later pending client overwrites an earlier one, so after several changes
                // during one fetch only the newest client is processed.
                this.pendingClientUpdate = toProcess;
                return;
            }

            this.isFetchingPersonas = true;
        }

        //we released the lock before processing the client
        //this is possible as attempts to modify pendingClientUpdate will be put back to pendingClientUpdate when isFetchingPersonas is true
        this.processWithClientUpdate(toProcess);
    }

    /**
     * Clears the cached tuple so the next startActionWithPersonasList waits for data of the new
     * school, then fetches again or queues the model's client as pending if a fetch is running.
     */
    public void setSelectedSchoolId(@Nullable Integer selectedSchoolId) {
        this.selectedSchoolId = selectedSchoolId;
        this.currentSchoolData = null;
        this.updateFromClient();
    }

    //this method will show a wait view and call the callback with the result on the UI thread when appropriate
    public void startActionWithPersonasList(@NonNull final Callback<Tuple3NN<Integer, School, List<SchoolPersona>>> callback) {
        // Runs in the background so the UI thread never blocks while waiting for a fetch.
        this.controller.runTaskInBackground(new Runnable() {
            @Override
            public void run() {
                final Tuple3NN<Integer, School, List<SchoolPersona>> schoolDataResult;
                synchronized (SchoolPersonasCacher.class) {
                    // A cached tuple is returned at once without showing the wait view.
                    if (SchoolPersonasCacher.this.currentSchoolData != null) {
                        schoolDataResult = SchoolPersonasCacher.this.currentSchoolData;
                    } else {
                        if (SchoolPersonasCacher.this.isFetchingPersonas) {
                            //a fetch is already in progress, wait for it to finish
                            SchoolPersonasCacher.this.parentPage.setWaitViewVisible(true);
                            while (SchoolPersonasCacher.this.isFetchingPersonas) {
                                // The loop rechecks the flag after each wake-up, because
                                // finishUpdate can pass on to a pending client and keep the flag
                                // set.
                                Utils.waitOnObject(SchoolPersonasCacher.class);
                            }
                        } else {
                            // With no cached data and no running fetch, a fetch is started here
                            // with the model's current client; with no client the result stays
                            // null.
                            final Client toProcess = SchoolPersonasCacher.this.controller.getModel()
                                                                                         .getSchoolInfo()
                                                                                         .getClient();
                            if (toProcess != null) {
                                //do the processing now
                                SchoolPersonasCacher.this.isFetchingPersonas = true;
                                SchoolPersonasCacher.this.processWithClientUpdate(toProcess);

                                while (SchoolPersonasCacher.this.isFetchingPersonas) {
                                    //the fetch is still running, lets show a wait view
                                    SchoolPersonasCacher.this.parentPage.setWaitViewVisible(true);
                                    Utils.waitOnObject(SchoolPersonasCacher.class);
                                }
                            }
                        }
                        // Still null if the last fetch failed or no client was available.
                        schoolDataResult = SchoolPersonasCacher.this.currentSchoolData;
                    }
                }

                // The wait view is hidden and the callback called on the UI thread, including when
                // the result is null.
                SchoolPersonasCacher.this.controller.getMainActivity()
                                                       .runOnUiThread(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               SchoolPersonasCacher.this.parentPage.setWaitViewVisible(false);
                                                               callback.result(schoolDataResult);
                                                           }
                                                       });
            }
        });
    }

}
