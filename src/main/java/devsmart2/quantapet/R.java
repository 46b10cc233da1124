package devsmart2.quantapet;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int adult=0x7f020000;
        public static final int apple=0x7f020001;
        public static final int applebuy=0x7f020002;
        public static final int bbg=0x7f020003;
        public static final int bckhome=0x7f020004;
        public static final int bckmain=0x7f020005;
        public static final int bckpark=0x7f020006;
        public static final int bckvet=0x7f020007;
        public static final int carrot=0x7f020008;
        public static final int duck=0x7f020009;
        public static final int egg=0x7f02000a;
        public static final int finish=0x7f02000b;
        public static final int icecream=0x7f02000c;
        public static final int icohome=0x7f02000d;
        public static final int icon=0x7f02000e;
        public static final int icopark=0x7f02000f;
        public static final int icorace=0x7f020010;
        public static final int icostore=0x7f020011;
        public static final int icovet=0x7f020012;
        public static final int larva=0x7f020013;
        public static final int meat=0x7f020014;
        public static final int meatbuy=0x7f020015;
        public static final int pizza=0x7f020016;
        public static final int poop=0x7f020017;
        public static final int radult=0x7f020018;
        public static final int radult2=0x7f020019;
        public static final int rbadadult=0x7f02001a;
        public static final int rbadadult2=0x7f02001b;
        public static final int rbadyouth=0x7f02001c;
        public static final int rbadyouth2=0x7f02001d;
        public static final int redball=0x7f02001e;
        public static final int redballbuy=0x7f02001f;
        public static final int ryouth=0x7f020020;
        public static final int ryouth2=0x7f020021;
        public static final int stick=0x7f020022;
        public static final int stickbuy=0x7f020023;
        public static final int store=0x7f020024;
        public static final int sushi=0x7f020025;
        public static final int topbannerbck=0x7f020026;
        public static final int youth=0x7f020027;
    }
    public static final class id {
        public static final int RelativeLayout01=0x7f070018;
        public static final int applebuy=0x7f070013;
        public static final int attributeList=0x7f07001b;
        public static final int bad=0x7f07000d;
        public static final int btn_action=0x7f07000a;
        public static final int btn_info=0x7f070009;
        public static final int commandText=0x7f070002;
        public static final int enterButton=0x7f070003;
        public static final int exit=0x7f070017;
        public static final int finish=0x7f07000c;
        public static final int good=0x7f07000e;
        public static final int graphics=0x7f07000b;
        public static final int helpButton=0x7f07001e;
        public static final int highScoreButton=0x7f07001d;
        public static final int icon=0x7f070019;
        public static final int image=0x7f070005;
        public static final int layout_root=0x7f070004;
        public static final int meatbuy=0x7f070014;
        public static final int menucontainer=0x7f070008;
        public static final int money=0x7f07000f;
        public static final int outputText=0x7f070001;
        public static final int redballbuy=0x7f070016;
        public static final int run=0x7f070010;
        public static final int scoreText=0x7f070007;
        public static final int scrollview=0x7f070000;
        public static final int settingsButton=0x7f07001f;
        public static final int startButton=0x7f07001c;
        public static final int stickbuy=0x7f070015;
        public static final int store=0x7f070012;
        public static final int submitbtn=0x7f070011;
        public static final int text=0x7f070006;
        public static final int title=0x7f07001a;
    }
    public static final class layout {
        public static final int cmdline_layout=0x7f030000;
        public static final int founditem_layout=0x7f030001;
        public static final int mainscreen=0x7f030002;
        public static final int race=0x7f030003;
        public static final int score=0x7f030004;
        public static final int store=0x7f030005;
        public static final int viewobject_layout=0x7f030006;
        public static final int welcome_layout=0x7f030007;
    }
    public static final class raw {
        public static final int ball=0x7f050000;
        public static final int devsmart2_quantapet_action_bringhome=0x7f050001;
        public static final int devsmart2_quantapet_action_bringhospital=0x7f050002;
        public static final int devsmart2_quantapet_action_bringpark=0x7f050003;
        public static final int devsmart2_quantapet_action_race=0x7f050004;
        public static final int devsmart2_quantapet_action_store=0x7f050005;
        public static final int devsmart2_quantapet_background=0x7f050006;
        public static final int devsmart2_quantapet_background_action=0x7f050007;
        public static final int devsmart2_quantapet_egg=0x7f050008;
        public static final int devsmart2_quantapet_food_apple=0x7f050009;
        public static final int devsmart2_quantapet_food_carrot=0x7f05000a;
        public static final int devsmart2_quantapet_food_icecream=0x7f05000b;
        public static final int devsmart2_quantapet_food_meat=0x7f05000c;
        public static final int devsmart2_quantapet_food_pizza=0x7f05000d;
        public static final int devsmart2_quantapet_food_sushi=0x7f05000e;
        public static final int devsmart2_quantapet_item_duck=0x7f05000f;
        public static final int devsmart2_quantapet_item_redball=0x7f050010;
        public static final int devsmart2_quantapet_item_stick=0x7f050011;
        public static final int devsmart2_quantapet_onscan=0x7f050012;
        public static final int devsmart2_quantapet_pet=0x7f050013;
        public static final int devsmart2_quantapet_pet_age=0x7f050014;
        public static final int devsmart2_quantapet_pet_evolve=0x7f050015;
        public static final int devsmart2_quantapet_pet_happyness=0x7f050016;
        public static final int devsmart2_quantapet_pet_health=0x7f050017;
        public static final int devsmart2_quantapet_pet_hunger=0x7f050018;
        public static final int devsmart2_quantapet_pet_makepoop=0x7f050019;
        public static final int devsmart2_quantapet_poop=0x7f05001a;
        public static final int devsmart2_quantapet_quantapet=0x7f05001b;
        public static final int eat1=0x7f05001c;
        public static final int eat2=0x7f05001d;
        public static final int hatch=0x7f05001e;
        public static final int helphtml=0x7f05001f;
        public static final int lose=0x7f050020;
        public static final int over=0x7f050021;
        public static final int parknoises=0x7f050022;
        public static final int poop=0x7f050023;
        public static final int quack=0x7f050024;
        public static final int racesong=0x7f050025;
        public static final int register=0x7f050026;
        public static final int song=0x7f050027;
        public static final int start=0x7f050028;
        public static final int stick=0x7f050029;
        public static final int win=0x7f05002a;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
    }
}
