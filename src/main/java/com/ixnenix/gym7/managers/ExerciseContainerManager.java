package com.ixnenix.gym7.managers;

import android.content.Context;

import com.ixnenix.gym7.R;
import com.ixnenix.gym7.cache.RequestTask;
import com.ixnenix.mymodule.app.GYMLog;
import com.ixnenix.playerservice.module.model.Exercise;
import com.ixnenix.playerservice.module.model.ExerciseContainer;
import com.ixnenix.playerservice.module.model.IExercise;

import java.util.ArrayList;
import java.util.List;

/**
 * Static front for session containers. It keeps the in-memory ExerciseContainer map, the cache and
 * the cloud in step, and broadcasts results to registered listeners. init must run first: mContext
 * is needed to build the classic session.
 */
public class ExerciseContainerManager {

    /**
     * Every registered listener receives every event, including events for operations it did not
     * start.
     */
    public interface ExerciseContainerManagerEvent{
        void onExerciseContainerSaved();
        void onExerciseContainerSaveFailed();
        void onExerciseContainerDeleted();
        void onExerciseContainerDeleteFailed();
        void onExerciseContainersRetrieved(List<ExerciseContainer> allSavedSessions);
        void onExerciseContainersRetrieveFailed();
        void onExerciseContainerUpdated();
        void onExerciseContainerUpdateFailed();
    }


    //local class log
    private static final String TAG = ExerciseContainerManager.class.getCanonicalName();
    private static Context mContext;
    //list des écouteurs
    private static List<ExerciseContainerManagerEvent> mListeners = new ArrayList<>();

    public static void init(Context context) {
        mContext = context;
        CacheManager.getInstance().init(mContext);
        CloudManager.getInstance().init(mContext);
    }

    /**
     * Adding the same listener twice has no effect, so it gets each event once.
     */
    public static void addListener(ExerciseContainerManagerEvent listener){
        //on rajoute s'il n'existe pas deja
        if(!mListeners.contains(listener)){
            mListeners.add(listener);
        }
    }

    public static void removeListener(ExerciseContainerManagerEvent listener){
        mListeners.remove(listener);
    }

    /**
     * on clean all previous exercieses et on arrete effectivement de les load pour
     * ne pas mélanger les différents users.
     */
    public static void onLogout() {
        //delete all container
        ExerciseContainer.clearAll();
        //forget the cache root of the current user
        CacheManager.getInstance().onLogout();
    }

    /**
     * get all exercise containers, asynch
     */
    public static void getExercisesContainersAsync() {
        // With an empty memory map, the cache is read and its listener dispatches. Otherwise
        // listeners get a copy of memory right away, synchronously, so a listener that changes the
        // containers does not break this loop.
        GYMLog.d(TAG, "getExercisesContainersAsync");
        //if the sessions map is empty we ask the cache manager
        if (ExerciseContainer.getAllExercisesContainers().isEmpty()) {
            GYMLog.d(TAG, "sessions map is empty");
            CacheManager.getInstance().getExercisesContainers(mGetSavedContainersFromCacheListener);
        } else {
            //on clone la list pour éviter le fail fast
            List<ExerciseContainer> result = new ArrayList<>();
            result.addAll(ExerciseContainer.getAllExercisesContainers());
            //on notifie tous les écouteurs de ce changement
            for (ExerciseContainerManagerEvent listener : mListeners) {
                listener.onExerciseContainersRetrieved(result);
            }
        }
    }

    /**
     * get servers sessions asynch
     */
    public static void getExercisesFromCloudAsync() {
        // On success: save every cloud session to cache, read the cache list, delete cached
        // sessions whose id the cloud list lacks, then dispatch memory. Listeners may get
        // onExerciseContainersRetrieved twice, once below and once after the reconciliation. They
        // also get a save event per cloud session.
        GYMLog.d(TAG, "getExercisesFromCloudAsync");
        //ask all sessions from network
        CloudManager.getInstance().getAllSessions(new RequestTask.RequestListener<List<ExerciseContainer>>() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(final List<ExerciseContainer> resultFromCloud) {
                GYMLog.d(TAG, "getExercisesFromCloudAsync success");
                if (resultFromCloud != null && resultFromCloud.size() > 0) {
                    //save all sessions in cache
                    for (ExerciseContainer session : resultFromCloud) {
                        //save the session in cache
                        CacheManager.getInstance().saveContainer(session, mSaveSessionInCacheListener);
                    }
                }
                GYMLog.d(TAG, "getExercisesFromCloudAsync success, get exo from cache");

                //ask the list from cache
                CacheManager.getInstance().getExercisesContainers(new RequestTask.RequestListener<List<ExerciseContainer>>() {
                    @Override
                    public void onRequestStart() {

                    }

                    @Override
                    public void onRequestSuccess(List<ExerciseContainer> resultFromCache) {
                        GYMLog.d(TAG, "getExercisesFromCloudAsync, getExercisesContainersFromCache success");
                        // An empty or null cache list ends here with no event from this callback.
                        if (resultFromCache != null && resultFromCache.size() > 0) {
                            //search for sessions that are deleted on the cloud
                            for (ExerciseContainer sessionFromCache : resultFromCache) {
                                //on check si la session existe aussi dans le cloud sinon on supprime
                                String sessionFromCacheId = sessionFromCache.getId();
                                // A cached session is kept only if some cloud session has the same
                                // id. "classicId" survives anyway, since deleteExerciseContainer
                                // skips it.
                                boolean removeFromCache = true;
                                GYMLog.d(TAG, "getExercisesFromCloudAsync, from cache :" + sessionFromCacheId);
                                GYMLog.d(TAG, "getExercisesFromCloudAsync, resultFromCloud size :" + resultFromCloud.size());
                                for (ExerciseContainer sessionFromCloud : resultFromCloud) {
                                    GYMLog.d(TAG, "getExercisesFromCloudAsync, from cloud :" + sessionFromCloud.getId());
                                    if (sessionFromCacheId.equals(sessionFromCloud.getId())) {
                                        removeFromCache = false;
                                        break;
                                    }
                                }
                                //on supprime la session du cache car elle existe pas dans le cloud
                                if (removeFromCache) {
                                    GYMLog.d(TAG, "getExercisesFromCloudAsync,delete, removeFromCache for id :" + sessionFromCacheId + ", name : " + sessionFromCache.getName());
                                    // This removes the session from memory at once, so the
                                    // dispatch below no longer holds it.
                                    deleteExerciseContainer(sessionFromCache);
                                }
                            }

                            //dispatch the result to all listeners
                            GYMLog.d(TAG, "getExercisesFromCloudAsync, dispatch to listeners");
                            // Only a non-empty memory map is dispatched. When it is empty,
                            // listeners get no event from this branch.
                            if (ExerciseContainer.getAllExercisesContainers() != null
                                    && !ExerciseContainer.getAllExercisesContainers().isEmpty()) {
                                //on clone la list pour éviter le fail fast
                                List<ExerciseContainer> result = new ArrayList<>();
                                result.addAll(ExerciseContainer.getAllExercisesContainers());
                                //on notifie tous les écouteurs de ce changement
                                for (ExerciseContainerManagerEvent listener : mListeners) {
                                    listener.onExerciseContainersRetrieved(result);
                                }
                            }

                        }
                    }

                    @Override
                    public void onRequestFailed(Exception e) {
                        GYMLog.d(TAG, "getExercisesFromCloudAsync request failed");
                        //la requête echoue, on notifie des autres messieurs
                        for (ExerciseContainerManagerEvent listener : mListeners) {
                            listener.onExerciseContainersRetrieveFailed();
                        }
                    }

                    @Override
                    public void onRequestCancelled(Exception e) {
                        GYMLog.d(TAG, "getExercisesFromCloudAsync request cancelled");
                        //la requête echoue, on notifie des autres messieurs
                        for (ExerciseContainerManagerEvent listener : mListeners) {
                            listener.onExerciseContainersRetrieveFailed();
                        }
                    }
                });

                //dispatch the result to all listeners
                if (ExerciseContainer.getAllExercisesContainers() != null
                        && !ExerciseContainer.getAllExercisesContainers().isEmpty()) {
                    //on clone la list pour éviter le fail fast
                    List<ExerciseContainer> result = new ArrayList<>();
                    // This dispatch runs once getExercisesContainers returns, whether or not the
                    // cache read has finished.
                    result.addAll(ExerciseContainer.getAllExercisesContainers());
                    //on notifie tous les écouteurs de ce changement
                    for (ExerciseContainerManagerEvent listener : mListeners) {
                        listener.onExerciseContainersRetrieved(result);
                    }
                }
            }

            @Override
            public void onRequestFailed(Exception e) {
                //la requête echoue, on notifie des autres messieurs
                for (ExerciseContainerManagerEvent listener : mListeners) {
                    // A cloud failure here, and a refusal below (not authenticated or offline),
                    // both report RetrieveFailed.
                    listener.onExerciseContainersRetrieveFailed();
                }
            }

            @Override
            public void onRequestCancelled(Exception e) {
                //la requête echoue, on notifie des autres messieurs
                for (ExerciseContainerManagerEvent listener : mListeners) {
                    listener.onExerciseContainersRetrieveFailed();
                }
            }
        });
    }

    /**
     * ask to delete this session asynch if not classic
     */
    public static void deleteExerciseContainer(final ExerciseContainer toDelete) {
        //on delete pas la session classic
        if(!toDelete.getId().equals("classicId")) {
            //on delete de la mémoire, mais je ne sais pas encore si ca marche from cache
            ExerciseContainer.delete(toDelete.getId());
            //ask the cache manager to delete this session asynch
            CacheManager.getInstance().deleteExerciseContainer(toDelete, mEraseContainerCacheListener);
            //ask the cloud manager to delete this session asynch
            CloudManager.getInstance().deleteExerciseContainer(toDelete, null);
        }
    }

    /**
     * create a new exerciseContainer, put it in memory, saved in cache, saved in cloud
     */
    public static void createAndSaveNewContainer(ExerciseContainer containerToSave) {
        // The cache save comes first. The cloud save runs only for authenticated users and gets a
        // null listener, so only the cache outcome reaches listeners, as Saved or SaveFailed.
        // CloudManager still refuses an offline user.
        GYMLog.d(TAG, "createAndSaveNewContainer name : " + containerToSave.getName());
        //on commence par sauvegarder le container en cache, très rapide
        CacheManager.getInstance().saveContainer(containerToSave, mSaveSessionInCacheListener);
        //si l'utilisateur est connecté a un compte alors on le save aussi dans le cloud
        if (UserManager.getInstance().isUserAuthent()) {
            CloudManager.getInstance().saveContainer(containerToSave, null);
        }
    }

    /**
     * save this container in cache, asynch, then on cloud
     */
    public static void updateContainer(ExerciseContainer containerToUpdate) {
        GYMLog.d(TAG, "updateContainer name : " + containerToUpdate.getName());
        //on commence par sauvegarder le container en cache, très rapide
        CacheManager.getInstance().saveContainer(containerToUpdate, mUpdateSessionInCacheListener);
        // The classic session is kept in cache only and is never sent to the cloud.
        if(!containerToUpdate.getId().equals("classicId")) {
            CloudManager.getInstance().updateContainer(containerToUpdate, null);
        }
    }

    /**
     * check si la liste récupéré contient une exo avec l'id classic, si non, on le créé et l'ajoute
     */
    private static void addClassicSessionIfNecessary(List<ExerciseContainer> result) {
        //on vérifie que la cache ne contient pas la session classic
        boolean hasClassicSession = false;
        // result may be null during the search, but it must be non-null whenever the classic
        // session is missing, since it is added to it.
        if (result != null) {
            //on parcoure tous les res et on check si l'un d'entre eux represent la session classic
            for (ExerciseContainer session : result) {
                if (session.getId().equals("classicId")) {
                    hasClassicSession = true;
                }
            }
        }
        GYMLog.d(TAG, "getExercisesContainers, hasClassicSession : " + hasClassicSession);
        //si la session classiche n'est pas trouvée, on la créé, puis on la sauvegarde dans le cache
        if (!hasClassicSession) {
            //on construit le container
            ExerciseContainer classicSession = ExerciseContainer.getOrCreate("classicId");
            // The save below fires onExerciseContainerSaved later, while the session is already in
            // the list handed back.
            classicSession.setName(mContext.getString(R.string.classic));
            //on ajoute toutes les exo
            classicSession.addExercises(constructClassicSession(mContext));

            //on le save dans le cache
            CacheManager.getInstance().saveContainer(classicSession, mSaveSessionInCacheListener);
            //on rajoute en sychronous à la liste sans dispatcher car le cache manager saver le dispatch lui
            result.add(classicSession);
        }
    }

    /**
     * construction d'une session classique une fois
     */
    private static List<IExercise> constructClassicSession(Context context) {
        // Returns null when context is null. Otherwise it holds 13 exercises, exo1 to exo13, in
        // that order.
        GYMLog.d(TAG, "constructClassicSession");
        List<IExercise> result = null;
        if (context != null) {
            result = new ArrayList<>();
            //exo 1 to 13
            result.add(new Exercise(context, "exo1"));
            result.add(new Exercise(context, "exo2"));
            result.add(new Exercise(context, "exo3"));
            result.add(new Exercise(context, "exo4"));
            result.add(new Exercise(context, "exo5"));
            result.add(new Exercise(context, "exo6"));
            result.add(new Exercise(context, "exo7"));
            result.add(new Exercise(context, "exo8"));
            result.add(new Exercise(context, "exo9"));
            result.add(new Exercise(context, "exo10"));
            result.add(new Exercise(context, "exo11"));
            result.add(new Exercise(context, "exo12"));
            result.add(new Exercise(context, "exo13"));
        }
        return result;
    }

    /**
     * Handles the cache read for getExercisesContainersAsync. Every outcome ends in
     * onExerciseContainersRetrieved with the classic session ensured, never in RetrieveFailed. On
     * failure or cancel, a copy of the memory containers replaces the cache list.
     */
    private static final RequestTask.RequestListener<List<ExerciseContainer>> mGetSavedContainersFromCacheListener
            = new RequestTask.RequestListener<List<ExerciseContainer>>() {
        @Override
        public void onRequestStart() {
        }

        @Override
        public void onRequestSuccess(List<ExerciseContainer> result) {
            GYMLog.d(TAG, "mGetSavedContainersCacheListener onSuccess");
            //TODO peut etre y'a t-il des pbs de concurence ici
            //vérifie si psrmi les containers il y a de classic
            addClassicSessionIfNecessary(result);
            //on notifie tous les écouteurs de ce changement
            for (ExerciseContainerManagerEvent listener : mListeners) {
                listener.onExerciseContainersRetrieved(result);
            }
        }

        @Override
        public void onRequestFailed(Exception exception) {
            //on copie les exos en mémoire pour dispatcher le tout à la fin
            List<ExerciseContainer> list = new ArrayList<>(ExerciseContainer.getAllExercisesContainers());
            //TODO peut etre y'a t-il des pbs de concurence ici
            addClassicSessionIfNecessary(list);
            //on notifie tous les écouteurs de ce changement
            for (ExerciseContainerManagerEvent listener : mListeners) {
                listener.onExerciseContainersRetrieved(list);
            }
        }

        @Override
        public void onRequestCancelled(Exception e) {
            //on copie les exos en mémoire pour dispatcher le tout à la fin
            List<ExerciseContainer> list = new ArrayList<>(ExerciseContainer.getAllExercisesContainers());
            //TODO peut etre y'a t-il des pbs de concurence ici
            addClassicSessionIfNecessary(list);
            //on notifie tous les écouteurs de ce changement
            for (ExerciseContainerManagerEvent listener : mListeners) {
                listener.onExerciseContainersRetrieved(list);
            }
        }
    };


    //listener d'écoute si la save container s'effectue bien from cache
    private static final RequestTask.RequestListener<Void> mSaveSessionInCacheListener
            = new RequestTask.RequestListener<Void>() {
        @Override
        public void onRequestStart() {

        }

        @Override
        public void onRequestSuccess(Void result) {
            GYMLog.d(TAG, "mSaveSessionInCacheListener success");
            //on notifie tous les écouteurs de ce changement
            for (ExerciseContainerManagerEvent listener : mListeners) {
                listener.onExerciseContainerSaved();
            }
        }

        @Override
        public void onRequestFailed(Exception exception) {
            GYMLog.d(TAG, "mSaveSessionInCacheListener failed");
            //on notifie tous les écouteurs de cet échec
            for (ExerciseContainerManagerEvent listener : mListeners) {
                listener.onExerciseContainerSaveFailed();
            }
        }
        // A cancelled cache save sends no event.
        @Override
        public void onRequestCancelled(Exception e) {

        }
    };

    /**
     * Used for updates, so listeners get Updated or UpdateFailed rather than Saved or SaveFailed.
     * A cancelled update sends no event.
     */
    private static final RequestTask.RequestListener<Void> mUpdateSessionInCacheListener
            = new RequestTask.RequestListener<Void>() {
        @Override
        public void onRequestStart() {

        }

        @Override
        public void onRequestSuccess(Void result) {
            //on notifie tous les écouteurs de ce changement
            for (ExerciseContainerManagerEvent listener : mListeners) {
                listener.onExerciseContainerUpdated();
            }
        }

        @Override
        public void onRequestCancelled(Exception e) {

        }

        @Override
        public void onRequestFailed(Exception exception) {
            //on notifie tous les écouteurs de cet échec
            for (ExerciseContainerManagerEvent listener : mListeners) {
                listener.onExerciseContainerUpdateFailed();
            }
        }
    };

    //listener d'écoute si l'effacement s'est effectué ou pas in cache
    private static final RequestTask.RequestListener<Void> mEraseContainerCacheListener
            = new RequestTask.RequestListener<Void>() {
        // Reports only the cache delete, since the cloud delete has no listener. A cancelled
        // delete sends no event.
        @Override
        public void onRequestStart() {

        }

        @Override
        public void onRequestSuccess(Void result) {
            //on notifie tous les écouteurs de ce changement
            for (ExerciseContainerManagerEvent listener : mListeners) {
                listener.onExerciseContainerDeleted();
            }
        }

        @Override
        public void onRequestFailed(Exception exception) {
            //on notifie tous les écouteurs de cet échec
            for (ExerciseContainerManagerEvent listener : mListeners) {
                listener.onExerciseContainerDeleteFailed();
            }
        }

        @Override
        public void onRequestCancelled(Exception e) {

        }
    };
}
